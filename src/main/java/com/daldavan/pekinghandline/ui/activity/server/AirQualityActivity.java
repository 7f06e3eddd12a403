/*
 * Fetches PM2.5 air-quality data from the server when the activity opens and writes the pm25, info
 * and step values into three text views. init runs before getResponse, so the views are looked up
 * and added to the base layout before any response is applied. onSuccess maps the JSON onto
 * PM25Model with Gson. Any exception from parsing or from reading the body is printed and passed
 * to onError with the same request type.
 */
package com.daldavan.pekinghandline.ui.activity.server;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.model.server.PM25Model;
import com.daldavan.pekinghandline.ui.activity.BaseActivity;
import com.daldavan.pekinghandline.utils.res.ResLoader;
import com.google.gson.Gson;

public class AirQualityActivity extends BaseActivity {

    private TextView tv_air_quality_city;
    private TextView tv_air_quality_pm25;
    private TextView tv_air_quality_info;
    private TextView tv_air_quality_step;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAction(1, "PM2.5", ResLoader.getString(R.string.server));
        init();
        getResponse();
    }

    private void init(){
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_airquality, null);
        tv_air_quality_city = (TextView) view.findViewById(R.id.tv_air_quality_city);
        tv_air_quality_pm25 = (TextView) view.findViewById(R.id.tv_air_quality_pm25);
        tv_air_quality_info = (TextView) view.findViewById(R.id.tv_air_quality_info);
        tv_air_quality_step = (TextView) view.findViewById(R.id.tv_air_quality_step);
        addToBase(view);
    }

    private void getResponse() {
        // Request code 0 is passed back to onSuccess as its type.
        OKHttpClient.doPost(HttpApiContants.GET_PM, new BaseModel(new Body()), this, 0);
    }

    @Override
    public void onSuccess(String response, int type) {
        super.onSuccess(response, type);
        try {
            // A new Gson instance is built for each response; a missing body makes getBody()
            // return null, and the resulting exception is caught below.
            PM25Model pm25Model = new Gson().fromJson(response, PM25Model.class);
            tv_air_quality_pm25.setText(pm25Model.getBody().pm25);
            tv_air_quality_info.setText(pm25Model.getBody().info);
            tv_air_quality_step.setText(pm25Model.getBody().step);
        } catch (Exception e) {
            e.printStackTrace();
            onError(e, type);
        }
    }
}

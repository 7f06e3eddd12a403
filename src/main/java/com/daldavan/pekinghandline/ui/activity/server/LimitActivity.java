/*
 * Shows the weekly vehicle restriction by plate tail number. On creation it posts a request to the
 * server, and onSuccess fills a date-range header, a mode label and a list. The response is mapped
 * onto LimitModel with Gson. Its begin and end timestamps are turned into yyyy/MM/dd dates, and
 * its info and week data feed a LimitAdapter. Any exception, whether from parsing, number
 * conversion or missing fields, is printed and forwarded to onError.
 */
package com.daldavan.pekinghandline.ui.activity.server;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.adapter.LimitAdapter;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.model.server.LimitModel;
import com.daldavan.pekinghandline.ui.activity.BaseActivity;
import com.daldavan.pekinghandline.utils.res.ResLoader;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LimitActivity extends BaseActivity {

    private TextView tvWeekTime;
    private TextView tvLimitMood;
    private ListView lvLimitContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAction(1, "限行尾号", ResLoader.getString(R.string.server));
        init();
        getResponse();
    }

    private void init(){
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_limit, null);
        tvWeekTime = (TextView) view.findViewById(R.id.tv_week_time);
        tvLimitMood = (TextView) view.findViewById(R.id.tv_limit_mood);
        lvLimitContent = (ListView) view.findViewById(R.id.tv_limit_content);

        addToBase(view);
    }

    private void getResponse(){
        OKHttpClient.doPost(HttpApiContants.GET_CAR_LIMIT, new BaseModel(new Body()), this, 0);
    }

    @Override
    public void onSuccess(String response, int type) {
        super.onSuccess(response, type);
        try {
            LimitModel limitModel = new Gson().fromJson(response, LimitModel.class);
            LimitModel.LimitBody limitBody = limitModel.getBody();
            // A bood value of 0 selects the limit_last_number text; any other value selects
            // limit_space.
            tvLimitMood.setText(limitBody.bood == 0 ? R.string.limit_last_number : R.string.limit_space);
            String beginTime = limitBody.beginTime;
            String endTime = limitBody.endTime;
            SimpleDateFormat  sdf =   new SimpleDateFormat( "yyyy/MM/dd" );
            // The times arrive as strings of seconds since the epoch and are multiplied by 1000 to
            // get the milliseconds Date expects; for example "1500000000" becomes 1500000000000L.
            // Formatting uses the device's default time zone. A null or non-numeric string throws
            // NumberFormatException, which the catch sends to onError.
            String beginDataTime = sdf.format(new Date(Long.parseLong(beginTime) * 1000L));
            String endDataTime = sdf.format(new Date(Long.parseLong(endTime) * 1000L));
            // The two dates are joined with "-" into a single header line.
            tvWeekTime.setText(beginDataTime + "-" + endDataTime);
            // The adapter gets the item_limit row layout together with the info and week data from
            // the response body.
            lvLimitContent.setAdapter(new LimitAdapter(this, R.layout.item_limit, limitBody.info, limitBody.week));
        } catch (Exception e) {
            e.printStackTrace();
            onError(e, type);
        }

    }
}

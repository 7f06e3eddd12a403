/*
 * Shows today's date, the lunar calendar date, and two lists of activities: those the day favours
 * and those it advises against. On creation it posts a request, and onSuccess maps the JSON onto
 * LunarModel with Gson. The two dates go into text views. Each string in the should and avoid
 * lists becomes its own centred TextView, appended to the matching LinearLayout. Exceptions here
 * are only printed; onError is not called. A failure partway through therefore leaves any views
 * already added on screen.
 */
package com.daldavan.pekinghandline.ui.activity.server;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.http.HttpApiContants;
import com.daldavan.pekinghandline.http.OKHttpClient;
import com.daldavan.pekinghandline.http.model.BaseModel;
import com.daldavan.pekinghandline.http.model.Body;
import com.daldavan.pekinghandline.model.server.LunarModel;
import com.daldavan.pekinghandline.ui.activity.BaseActivity;
import com.daldavan.pekinghandline.utils.Utils;
import com.daldavan.pekinghandline.utils.res.ResLoader;
import com.google.gson.Gson;

public class LunarActivity extends BaseActivity {

    private TextView tv_today;
    private TextView tv_china_today;
    private LinearLayout ll_should_event;
    private LinearLayout ll_taboo_event;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAction(1, "农历及宜忌", ResLoader.getString(R.string.server));
        init();
        getResponse();
    }

    private void init(){
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_lunar, null);
        tv_today = (TextView) view.findViewById(R.id.tv_today);
        tv_china_today = (TextView) view.findViewById(R.id.tv_china_today);
        ll_should_event = (LinearLayout) view.findViewById(R.id.ll_should_event);
        ll_taboo_event = (LinearLayout) view.findViewById(R.id.ll_taboo_event);
        addToBase(view);
    }

    private void getResponse() {
        // Request code 0 comes back to onSuccess as its type.
        OKHttpClient.doPost(HttpApiContants.GET_CALENDER, new BaseModel(new Body()), this, 0);
    }

    @Override
    public void onSuccess(String response, int type) {
        super.onSuccess(response, type);
        try {
            LunarModel lunarModel = new Gson().fromJson(response, LunarModel.class);
            // The field is read by its name as declared, taday.
            tv_today.setText(lunarModel.getBody().taday);
            tv_china_today.setText(lunarModel.getBody().calendar);
            // One view is created per entry, in the order the response lists them, and appended
            // after any children the layout already holds. A null list throws here, and the catch
            // skips everything that follows.
            for (String str : lunarModel.getBody().should) {
                TextView textView = new TextView(this);
                textView.setText(str);
                // The size is passed in raw pixels (COMPLEX_UNIT_PX), so the user's font-scale
                // setting does not change it.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.dip2px(8));
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                // Only top padding is set, which leaves a small gap above each entry.
                textView.setPadding(0, Utils.dip2px(5), 0, 0);
                textView.setTextColor(ResLoader.getColor(R.color.text_black));
                ll_should_event.addView(textView);
            }
            // Entries for the avoid list get the same styling as the should list and go into
            // ll_taboo_event.
            for (String str: lunarModel.getBody().avoid) {
                TextView textView = new TextView(this);
                textView.setText(str);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.dip2px(8));
                textView.setPadding(0, Utils.dip2px(5), 0, 0);
                textView.setTextColor(ResLoader.getColor(R.color.text_black));
                ll_taboo_event.addView(textView);
            }
        } catch (Exception e) {
            // The exception is only printed, so the screen keeps whatever was set before the
            // failure.
            e.printStackTrace();
        }
    }
}

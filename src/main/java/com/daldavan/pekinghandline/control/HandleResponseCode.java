/*
 * Turns a numeric status code into a long toast with the matching string resource and shows it,
 * optionally centred on screen. Each code picks one message, several codes share one, and one code
 * also opens the login screen.
 */
package com.daldavan.pekinghandline.control;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.daldavan.pekinghandline.R;
import com.daldavan.pekinghandline.ui.activity.LoginActivity;

public class HandleResponseCode {

    /**
     * Shows a toast on every call. Example: status 801003, 802002, 898002 or 899002 all show the
     * jmui_server_801003 text, while a status with no case keeps the empty text the toast was made
     * with. Call it from a thread with a Looper, such as the main thread, since it creates a
     * Toast.
     */
    public static void onHandle(Context context, int status, boolean isCenter) {
        // Made with empty text so that each case only has to set its message; the long duration
        // applies to every code.
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        switch (status) {
            // 898001 and 899001 share one message; likewise 899004 with 801004 further down.
            case 899001:
            case 898001:
                toast.setText(R.string.jmui_sdk_http_899001);
                break;
            case 800002:
                toast.setText(R.string.jmui_server_800002);
                break;
            case 800005:
                toast.setText(R.string.jmui_server_800005);
                break;
            case 800003:
                toast.setText(R.string.jmui_server_800003);
                break;
            case 898002:
            case 899002:
            case 801003:
            case 802002:
                toast.setText(R.string.jmui_server_801003);
                break;
            case 803010:
                toast.setText(R.string.jmui_server_803010);
                break;
            case 803001:
                toast.setText(R.string.jmui_server_803001);
                break;
            case 800006:
                toast.setText(R.string.jmui_server_800006);
                break;
            case 800004:
                toast.setText(R.string.jmui_server_800004);
                break;
            case 800012:
                toast.setText(R.string.jmui_server_800012);
                break;
            // Code 801001 reuses the message of 802001 rather than a resource of its own.
            case 801001:
                toast.setText(R.string.jmui_server_802001);
                break;
            case 803004:
                toast.setText(R.string.jmui_server_803004);
                break;
            case 803003:
                toast.setText(R.string.jmui_server_803003);
                break;

            case 899004:
            case 801004:
                toast.setText(R.string.jmui_server_801004);
                break;
            case 803008:
                toast.setText(R.string.jmui_server_803008);
                break;
            // Besides the toast, this code starts LoginActivity with the given context; the toast
            // is shown after the activity is started.
            case 800013:
                toast.setText(R.string.jmui_server_800013);
                Intent loginIntent = new Intent();
                loginIntent.setClass(context, LoginActivity.class);
                context.startActivity(loginIntent);
                break;
            case 803002:
                toast.setText(R.string.jmui_server_803002);
                break;
            case 803005:
                toast.setText(R.string.jmui_server_803005);
                break;
            case 802001:
                toast.setText(R.string.jmui_server_802001);
                break;

            case 800014:
                toast.setText(R.string.jmui_server_800014);
                break;

            case 818001:
                toast.setText(R.string.jmui_server_818001);
                break;
            case 818002:
                toast.setText(R.string.jmui_server_818002);
                break;
            case 818003:
                toast.setText(R.string.jmui_server_818003);
                break;
            case 818004:
                toast.setText(R.string.jmui_server_818004);
                break;

            case 812002:
                toast.setText(R.string.jmui_server_812002);
                break;
            case 811003:
                toast.setText(R.string.jmui_server_811003);
                break;
            case 810005:
                toast.setText(R.string.jmui_server_810005);
                break;
            case 810009:
                toast.setText(R.string.jmui_server_810009);
                break;
            case 810003:
                toast.setText(R.string.jmui_server_810003);
                break;
            case 810007:
                toast.setText(R.string.jmui_server_810007);
                break;
            case 810008:
                toast.setText(R.string.jmui_server_810008);
                break;

            case 805002:
                toast.setText(R.string.jmui_server_805002);
                break;
            case 808003:
                toast.setText(R.string.jmui_server_808003);
                break;

            case 808004:
                toast.setText(R.string.jmui_server_808004);
                break;

        }
        //居中显示
        if (isCenter) {
            // Gravity is only changed when asked; otherwise the toast keeps its default position.
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}

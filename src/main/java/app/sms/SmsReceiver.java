/*
 * Receives incoming SMS broadcasts, joins the PDUs from each sender into one body, and pulls a
 * six-character code from a recognised message. This only happens while AppController holds no
 * user name or password. The code is handed to the static smsListener, which must be registered
 * through setSmsListener before the message arrives.
 */
package app.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.config.AppController;

import app.listener.SearchListener;

import java.util.HashMap;
import java.util.Map;

public class SmsReceiver extends BroadcastReceiver {
    //interface
    public static SearchListener smsListener;
    /**
     * Holds the latest extraction result; it becomes null when a message does not match.
     */
    static String lastCode = "000";

    /**
     * A message is accepted when it matches the case-insensitive, multi-line regex or contains the
     * sms_farsi string; the code starts two characters after the first ':'. For example, with
     * "Code: 482913" the ':' is at 3, so start is 5 and the result is "482913". A message that
     * ends before start plus six returns null.
     */
    private String extractCode(String message,Context ctx) {

        int start = 0;
        int length = 6;

        if (message.matches("(?is).*Ri-Navaz.*")) {
            start = message.indexOf(":");
            // no ':' separator before the code
            if (start == -1)
                return null;
            start = start + 2;
        } else if (message.contains(ctx.getString(R.string.sms_farsi))) {
            start = message.indexOf(":");
            if (start == -1)
                return null;
            start = start + 2;
        } else {
            return null;
        }
        // message too short to hold a full code after the separator
        if (start + length > message.length())
            return null;
        return message.substring(start, start + length);
    }

    /**
     * Multipart texts arrive as several PDUs; parts from the same sender are appended in arrival
     * order, so each map value is one complete body.
     */
    private static Map<String, String> parseSmsMessages(Intent intent) {
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs;
        Map<String, String> msg;

        if (bundle == null || !bundle.containsKey("pdus"))
            return null;

        Object[] pdus = (Object[]) bundle.get("pdus");
        if (pdus == null)
            return null;

        msgs = new SmsMessage[pdus.length];
        msg = new HashMap<String, String>(pdus.length);

        for (int i = 0; i < msgs.length; i++) {
            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            String num = msgs[i].getOriginatingAddress();
            if (!msg.containsKey(num))
                msg.put(msgs[i].getOriginatingAddress(), msgs[i].getMessageBody());
            else
                msg.put(num, msg.get(num) + msgs[i].getMessageBody());
        }
        return msg;
    }

    /**
     * setup a listener so we can communicate the extracted code.
     */
    public static void setSmsListener(SearchListener listner) {
        smsListener = listner;
    }

    /**
     * Send back the extracted code to the registered callback object.
     */
    private void forwardCode(String code) {
        if (code != null && smsListener != null)
            smsListener.onSearch(code);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, String> smsMessages = parseSmsMessages(intent);
        String messageBody = null;

        if (smsMessages == null)
            return;

        // Each pass overwrites messageBody, so the body kept belongs to the last key visited; with
        // a single sender, that is its full text.
        for (String msg : smsMessages.keySet()) {
            messageBody = smsMessages.get(msg);
        }

        if (AppController.getInstance().getUserName().equalsIgnoreCase("") || AppController.getInstance().getPassword().equalsIgnoreCase("")) {
            lastCode = extractCode(messageBody,context);
            if (lastCode != null)
                forwardCode(lastCode);
        }
    }
}

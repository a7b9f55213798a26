/*
 * Schedules one daily repeating alarm per module and reacts when it fires. register saves a
 * comma-joined record under the key "PTSAlarm" plus the module in the "record" preferences, starts
 * a download of the clock file, and sets an AlarmManager repeat at the next occurrence of
 * hour:minute, using that key as the intent action. A matching broadcast opens AlarmActivity with
 * the action in its extras. After boot the saved records are registered again, since AlarmManager
 * drops its alarms on reboot. unregister removes the record and cancels the matching pending
 * intent.
 */
package com.jalridex.pts.Service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalridex.pts.AlarmActivity;
import com.jalridex.pts.Model.ModuleDetail;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

public class OlisAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action containing the prefix matches, so every module's alarm takes this path.
        if(intent.getAction().contains("PTSAlarm")){

            Bundle bundle = new Bundle();
            bundle.putString("action", intent.getAction());

            Intent alert = new Intent(context, AlarmActivity.class);
            alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alert.putExtras(bundle);
            context.startActivity(alert);
        }
        else if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){
            registerSavedAlarms(context);
        }
    }

    private void registerSavedAlarms(Context context){
        SharedPreferences preferences = context.getSharedPreferences("record", Context.MODE_PRIVATE);
        // Other keys in the same preferences file are skipped.
        for(Map.Entry entry : preferences.getAll().entrySet()){
            if(((String)entry.getKey()).contains("PTSAlarm")){
                String[] components = getComponents(String.valueOf(entry.getValue()));
                ModuleDetail.ModuleEntity moduleEntity = new ModuleDetail.ModuleEntity(((String)entry.getKey()).substring(8));//eliminate "PTSAlarm"
                moduleEntity.begin_time = components[5];
                moduleEntity.end_time = components[6];
                // The record is "title,image_url,file_path,hour,minute,begin,end" and the constructor
                // takes (title, file_path, image_url).
                ModuleDetail.ModuleClockEntity clockEntity = new ModuleDetail.ModuleClockEntity(components[0],components[2],components[1]);
                // register writes the same record back and starts its download again.
                OlisAlarmReceiver.register(context, Integer.parseInt(components[3]), Integer.parseInt(components[4]), moduleEntity, clockEntity);
            }
        }
    }

    public static void register(Context context, int hour, int minute, ModuleDetail.ModuleEntity entity, ModuleDetail.ModuleClockEntity clockEntity){
        // Negative hour or minute is ignored; there is no upper-bound check.
        if(context == null || hour < 0 || minute < 0) return;
        SharedPreferences preferences = context.getSharedPreferences("record", Context.MODE_PRIVATE);
        preferences.edit().putString(
                getAction(entity),
                clockEntity.title + "," +
                        clockEntity.image_url + "," +
                        clockEntity.file_path + "," +
                        hour + "," + minute + "," +
                        entity.begin_time + "," +
                        entity.end_time).apply();

        AlarmActivity.download(context, entity._module, clockEntity.file_path);

        Calendar calendar = Calendar.getInstance();
        Calendar now = Calendar.getInstance();

        // Chooses today or tomorrow: at 14:30, an alarm for 14:10 (same hour, earlier minute) or
        // 13:00 moves to tomorrow, while 14:30 or 15:00 stays today.
        if(hour < now.get(Calendar.HOUR_OF_DAY)){
            calendar.add(Calendar.DATE, 1);
        }
        else{
            if(hour == now.get(Calendar.HOUR_OF_DAY) && minute < now.get(Calendar.MINUTE)) calendar.add(Calendar.DATE, 1);
        }

        // Seconds and milliseconds keep the values of the moment of registration.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        Intent intent = new Intent(context, OlisAlarmReceiver.class);
        intent.setAction(getAction(entity));
        // Request code 0 is shared by every module, but the action differs per module, so each
        // module gets its own pending intent and the same intent built in unregister matches it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at the wall-clock time, and the alarm repeats once a day.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public static void unregister(Activity activity, ModuleDetail.ModuleEntity entity){
        SharedPreferences preferences = activity.getSharedPreferences("record", Context.MODE_PRIVATE);
        preferences.edit().remove(getAction(entity)).apply();

        Intent intent = new Intent(activity, OlisAlarmReceiver.class);
        intent.setAction(getAction(entity));
        // Built exactly as in register so that cancel finds the same pending intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Splits a record "title,image_url,file_path,hour,minute,begin,end" into those seven fields. The
     * numbers and times hold no comma, so they are counted from the end, and the commas of a title
     * holding some stay in the title.
     */
    public static String[] getComponents(String record){
        // Limit -1 keeps trailing empty fields, such as an empty end time.
        String[] components = record.split(",", -1);
        // A record with fewer than seven parts gives a negative start index and makes copyOfRange
        // throw.
        String[] fields = Arrays.copyOfRange(components, components.length - 7, components.length);
        // For "a,b,img,f,7,30,x,y", the split gives eight parts and 8 - 6 = 2, so the title is
        // "a,b" and the other six fields are img, f, 7, 30, x and y.
        fields[0] = TextUtils.join(",", Arrays.copyOfRange(components, 0, components.length - 6));
        return fields;
    }

    /**
     * The prefix has eight characters, which is why registerSavedAlarms strips it with
     * substring(8).
     */
    public static String getAction(ModuleDetail.ModuleEntity entity){
        return "PTSAlarm" + entity._module;
    }
}

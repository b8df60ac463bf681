package com.tornerio.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tornerio.vo.SmsInfo;

import java.util.ArrayList;
import java.util.List;

public class SmsUtils {

    private static SmsUtils smsUtils;
    private Context context;

    public SmsUtils(Context context){
        this.context = context;

    }

    /**
     * Builds one SmsInfo per row in the provider's default order. Numeric columns become strings,
     * so type 1 becomes "1"; a null cursor gives an empty list.
     */
    public List<SmsInfo> getSmsInfo(){
        List<SmsInfo> smsInfos = new ArrayList<SmsInfo>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = Uri.parse("content://sms/");
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if(cursor != null) {
            while (cursor.moveToNext()){
                SmsInfo smsInfo = new SmsInfo();
                smsInfo.setType(cursor.getInt(cursor.getColumnIndex("type")) + "");
                smsInfo.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                smsInfo.setBody(cursor.getString(cursor.getColumnIndex("body")));
                smsInfo.setDate(cursor.getLong(cursor.getColumnIndex("date"))+"");
                smsInfo.setRead(cursor.getInt(cursor.getColumnIndex("read"))+"");
                smsInfos.add(smsInfo);
            }
            cursor.close();
        }

        return smsInfos;

    }

    public void insertSmsInfo(List<SmsInfo> smsInfos)
    {
        ContentResolver contentSolver = context.getContentResolver();
        // Every row is inserted through the whole store's URI, which keeps each row's own "type"
        // (a folder URI such as content://sms/sent would make every message a sent one).
        Uri uri = Uri.parse("content://sms/");
        int i = 0;
        for (SmsInfo smsInfo : smsInfos)
        {
            ContentValues values = new ContentValues();
            // Values are put as the same five string fields that getSmsInfo fills.
            values.put("type", smsInfo.getType());
            values.put("address", smsInfo.getAddress());
            values.put("body", smsInfo.getBody());
            values.put("date", smsInfo.getDate());
            values.put("read", smsInfo.getRead());
            contentSolver.insert(uri, values);
            i++;
        }

    }

    public void deleteSmsInfo(final String where, final String[] selectArgs)
    {
        ContentResolver contentSolver = context.getContentResolver();
        Uri uri = Uri.parse("content://sms/");
        // where and selectArgs go straight to the provider. A null where applies to every row, and
        // the returned count is ignored.
        contentSolver.delete(uri,where,selectArgs);
    }
}

/*
 * Runs Gson on AsyncTask's worker thread and calls getResultInfo from onPostExecute, which runs on
 * the main thread, so the callback may touch views. Each instance can execute only once.
 */
package com.zallario.log.send;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.zallario.log.bean.LogBean;
import com.zallario.log.impl.ResultCallBack;

/**
 * Turns a LogBean into its JSON string off the main thread and hands it to the callback. control
 * is taken as UploadTask passes it; the JSON carries only the bean.
 */
public class ResultTask extends AsyncTask<Void, Void, String>
{
    private LogBean bean;
    private ResultCallBack callBack;

    public ResultTask(LogBean bean, String control, ResultCallBack callBack)
    {
        this.bean = bean;
        this.callBack = callBack;
    }

    @Override
    protected String doInBackground(Void... params)
    {
        return new Gson().toJson(bean);
    }

    @Override
    protected void onPostExecute(String json)
    {
        callBack.getResultInfo(json);
    }
}

/*
 * Turns each OkGo response into a T with Gson and reports failures with a toast; subclasses supply
 * onSuccess.
 */
package com.qs10000.jls.yz.netframe;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.qs10000.jls.yz.BaseApplication;

import okhttp3.ResponseBody;

/**
 * Parses the answer body into the bean class with Gson; a failed request toasts why.
 */
public abstract class JsonCallBack<T> extends AbsCallback<T> {

    /**
     * A raw class is passed to Gson, so generic fields such as BaseBean.data get no concrete type.
     */
    private Class<T> clazz;

    public JsonCallBack(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        // A missing body gives a null result instead of a parse error.
        if (body == null) {
            return null;
        }
        // A malformed body makes Gson throw, and OkGo routes that to onError.
        return new Gson().fromJson(body.charStream(), clazz);
    }

    @Override
    public void onError(Response<T> response) {
        super.onError(response);
        // Uses the application instance as context, so the toast does not need a live activity.
        NetExceptionToast.netExceptionToast(response.getException(), BaseApplication.instance);
    }
}

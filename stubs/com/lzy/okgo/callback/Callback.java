// Stand-in for OkGo 3's Callback (com.lzy.okgo.callback): what a request reports to, and how its body is converted.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

@SuppressWarnings("rawtypes")
public interface Callback<T> {

    /** Main thread, before the network call. */
    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    /** Main thread, after onSuccess or onError. */
    void onFinish();

    void downloadProgress(Progress progress);

    /** Worker thread: turns the 2xx response into the body; a throw goes to onError. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}

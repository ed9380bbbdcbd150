package com.zalsabex.tourguider.http;

/**
 * 自定义的HTTP响应监听器
 * 会在具体的页面中实现这个监听器，实际实现时会传泛型
 */
public interface DdcdListener<T> {

    /**
     * 请求发送之前执行的方法，主要做UI更新，例如对某个dialog进行show
     * @param tag   请求的标识
     */
    void onStart(String tag);

    /**
     * 请求发送成功，而且业务执行也成功时的调用该方法
     * @param response 泛型数据
     * @param tag      请求的标识
     */
    void onSuccess(T response, String tag);

    /**
     * 业务执行失败时调用
     * @param code      code
     * @param message   message
     * @param data      data
     * @param tag       请求的标识
     */
    void onFailure(int code, String message, String data, String tag);

    /**
     * 请求发送失败，或者业务执行异常时调用
     * @param message   不一定是用户看的友好信息，因为有可能是请求异常的信息
     * @param tag       请求的标识
     */
    void onError(String message, String tag);

    /**
     * 不管请求是否成功、业务执行是否异常、业务相应是否失败，都会在结束时执行这个方法
     * 此方法可以做UI收尾工作，例如对某个dialog进行dismiss
     * @param successful    是否成功
     * @param tag           请求的标识
     */
    void onFinish(boolean successful, String tag);
}

package com.torbelio.voice.mobile.base.task;

public interface ObjCallback<T> {

    /**
     * 处理数据
     */
    T onPreHandleData(T outSide);

    /**
     * 返回成功
     *
     * @param requester 请求者
     * @param result    结构
     */
    void onSuccess(Object requester, T result);

    /**
     * 拉取失败
     *
     * @param requester 请求者
     */
    void onError(Object requester, String msg);


    /**
     * 拉取成功但数据为空
     *
     * @param requester 请求者
     */
    void onNoData(Object requester);

    /**
     * 拉取之后
     *
     * @param requester 请求者
     */
    void onAfter(Object requester);

}

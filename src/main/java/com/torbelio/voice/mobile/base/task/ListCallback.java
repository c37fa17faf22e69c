package com.torbelio.voice.mobile.base.task;

import java.util.List;

public interface ListCallback<T> {

    /**
     * 处理数据
     *
     * @param outSide outSide
     * @return List<T>
     */

    List<T> onPreHandleData(List<T> outSide);

    /**
     * 返回成功
     *
     * @param requester 请求者
     * @param result    结构集合
     */
    void onSuccess(Object requester, List<T> result);

    /**
     * 拉取失败
     *
     * @param requester 请求者
     */
    void onError(Object requester, String errorMsg);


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

/*
 * Callback for results of a registered service path; it carries the result type and argument types
 * needed to decode them.
 */
package com.alibaba.wukong.im;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ResultCallback<Result> {

    private Type resultType;

    private Type[] paramTypes;

    /**
     * Reads the type argument of the subclass, so it must be created as a subclass with a concrete
     * type, e.g. new ResultCallback<String>(types){...}; otherwise the cast fails.
     */
    public ResultCallback(Type[] paramTypes) {
        Type t = getClass().getGenericSuperclass();
        ParameterizedType p = (ParameterizedType) t;
        this.paramTypes = paramTypes;
        this.resultType = p.getActualTypeArguments()[0];
    }

    public abstract void onResult(SyncResponse<Result> response);

    public Type getResultType() {
        return resultType;
    }

    public Type[] getParamTypes() {
        return paramTypes;
    }

}

/*
 * Wraps an arbitrary typed payload in an action: a GenericActionEntity holds the data and builds
 * the action around itself, and a receiver recovers the typed view with classCasting and reads the
 * payload through getData.
 */
package com.alibaba.rainbow.commonui.action;

import com.alibaba.rainbow.commonui.action.core.ActionBuilder;
import com.alibaba.rainbow.commonui.action.core.BaseAction;

public class GenericAction<T>  extends BaseAction<GenericAction.GenericActionEntity<T>>{


    protected GenericAction(String action, GenericActionEntity entity) {
        super(action, entity);

    }

    /**
     * Returns the action as a GenericAction of K when it is one, and null for null input or any
     * other action type; clazz is never read, so K comes only from the call site and the payload
     * is not checked against it.
     */
    public static <K> GenericAction<K> classCasting(Class<K> clazz, BaseAction action){

        if(action == null){
            return null;
        }
        try{
            if(action instanceof GenericAction){
                return (GenericAction<K>) action;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null when the action was built without an entity; otherwise the entity's payload, which may
     * itself be null.
     */
    public T getData(){
        if(getEntity() == null)
            return null;
        return getEntity().getData();
    }


    public static class GenericActionEntity<T> implements ActionBuilder{
        public GenericActionEntity(T data) {
            this.data = data;
        }

        @Override
        public BaseAction buildAction(String action) {
            return new GenericAction<T>(action,this);
        }
        public T getData(){
            return data;
        }
        public T data;
    }
}

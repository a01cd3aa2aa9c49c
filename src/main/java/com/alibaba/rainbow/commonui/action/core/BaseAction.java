/*
 * Immutable pair of an action name, which stores match against to claim the action, and the entity
 * that built it and carries its payload.
 */
package com.alibaba.rainbow.commonui.action.core;

public abstract class BaseAction<T extends ActionBuilder>{

    private final String action;
    private final T entity;

    public BaseAction(String action,T entity){

        this.action = action;
        this.entity = entity;
    }
    public String getAction(){
        return action;
    }
    public T getEntity(){
        return entity;
    }
}

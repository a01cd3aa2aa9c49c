/*
 * Carries string key-value pairs as an action: a MapActionEntity wraps the map and builds the
 * MapAction, whose private constructor leaves buildAction as the way to make one, and receivers
 * narrow a BaseAction with classCasting and look values up by key.
 */
package com.alibaba.rainbow.commonui.action;

import com.alibaba.rainbow.commonui.action.core.ActionBuilder;
import com.alibaba.rainbow.commonui.action.core.BaseAction;

import java.util.Map;

public class MapAction extends BaseAction<MapAction.MapActionEntity> {

    /**
     * Null for null input or any other action type.
     */
    public static MapAction classCasting(BaseAction action){
        if(action != null && action instanceof MapAction){
            return (MapAction) action;
        }
        return null;
    }
    private MapAction(String action, MapActionEntity entity) {
        super(action, entity);
    }

    public Map<String,String> getMap(){
        return getEntity().getData();
    }
    /**
     * Null when the entity holds no map or the key is absent.
     */
    public String getValue(String key){
        Map<String,String> map = getMap();
        if(map == null)
            return null;
        return map.get(key);
    }
    public static class MapActionEntity implements ActionBuilder{
        private Map<String,String> map;
        public MapActionEntity(Map<String,String> map){
            this.map = map;
        }
        @Override
        public BaseAction buildAction(String action) {
            return new MapAction(action,this);
        }
        public Map<String,String> getData() {
            return map;
        }
    }

}

/*
 * Base for response models that fill their own fields from a JSON reply by reflection.
 * parseFromResponseStr parses the text with fastjson and passes this object to
 * parseFromJSONObject. That method gathers the declared fields of the runtime class and all its
 * superclasses, then converts each JSON key's value by the declared type of its field and stores
 * it through ClassUtil.setValue. Nested objects and lists of objects are built by creating
 * instances with no-argument constructors and recursing into them.
 */
package com.norvedex.core.model;

import android.util.Log;

import com.norvedex.utils.ClassUtil;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseResponse implements Response {
    private static String DEBUG_TAG = "BaseResponse";
    
    @Override
    public void parseFromResponseStr(String responseStr) throws Exception {
        Log.d(DEBUG_TAG, "responseStr:" + responseStr);
        JSONObject jsonObject = JSONObject.parseObject(responseStr);
        
        // A reply that does not parse to an object is rejected with a RuntimeException that
        // carries the raw text.
        if(jsonObject == null){
            throw new RuntimeException("错误的答复数据:" + responseStr); 
        }
        
        parseFromJSONObject(jsonObject, this);
    }
    
    private void parseFromJSONObject(JSONObject jsonObject,Object receiveObj) throws SecurityException, IllegalArgumentException, NoSuchMethodException, 
    IllegalAccessException, InvocationTargetException, ClassNotFoundException, InstantiationException{
        Set<String> keySet = jsonObject.keySet();
        //将父类和子类的字段放到一起
        Map<String, Field> fieldMap = new HashMap<String, Field>();
        Class<?> clazz = receiveObj.getClass();
        //遍历父子类的所有字段
        for (;clazz != Object.class;clazz = clazz.getSuperclass()) {
            Field[] fields = clazz.getDeclaredFields();
            for(Field field : fields){
                fieldMap.put(field.getName(), field);
            }
        }
        
        for(String key : keySet){
            Field field = fieldMap.get(key);
            // Keys with no matching field are logged and skipped, so extra keys in a reply do not
            // fail the parse.
            if(field == null){
                Log.e(DEBUG_TAG, "找不到合适的属性来对应");
                continue;
            }
            // 值为null时字段保持null
            if(jsonObject.get(key) == null){
                continue;
            }
            // String and Boolean values are cast directly, so a JSON value of another kind, such
            // as a number for a String field, throws ClassCastException.
            if(field.getType().equals(String.class) 
                    || field.getType().equals(Boolean.class)){
                ClassUtil.setValue(receiveObj, key, field.getType().cast(jsonObject.get(key)), field.getType());
            }else if(field.getType().equals(Integer.class)){
                ClassUtil.setValue(receiveObj, key, Integer.parseInt(jsonObject.get(key).toString()), field.getType());
            }else if(field.getType().equals(Double.class)){
                ClassUtil.setValue(receiveObj, key, Double.parseDouble(jsonObject.get(key).toString()), field.getType());
            }else if(field.getType().equals(List.class)){
                Class<?> type = field.getType();
                List<Object> childObjList = new ArrayList<Object>();
                String methodName = new StringBuilder("set")
                        .append(key.substring(0, 1).toUpperCase())
                        .append(key.substring(1)).toString();
                // Finds the element class from the generic parameter of the matching setter. For
                // example, key "items" looks up setItems(List). If the type argument prints as
                // "class com.x.Item", substring(6) drops the six characters of "class " before
                // Class.forName. The setter must therefore exist with exactly that name and a List
                // parameter.
                Class<?> childClazz = Class.forName(((ParameterizedType)(receiveObj.getClass().getMethod(methodName, type).getGenericParameterTypes()[0])).getActualTypeArguments()[0].toString().substring(6));
                JSONArray jsonArray = jsonObject.getJSONArray(key);
                int size = jsonArray.size();
                // Each array element must be a JSON object, and the element class needs an
                // accessible no-argument constructor.
                for(int i = 0; i < size; i++){
                    JSONObject childJsonObject = jsonArray.getJSONObject(i);
                    Object childObj = childClazz.newInstance();
                    parseFromJSONObject(childJsonObject, childObj);
                    childObjList.add(childObj);
                }
                ClassUtil.setValue(receiveObj, key, childObjList, field.getType());
            }else{
                // Any other field type is treated as a nested object: it is created through its
                // no-argument constructor and filled recursively from the sub-object under the
                // same key.
                Object childObj = Class.forName(field.getType().getName()).newInstance();
                parseFromJSONObject(jsonObject.getJSONObject(key), childObj);
                ClassUtil.setValue(receiveObj, key, childObj, field.getType());
            }
        }
    }
}

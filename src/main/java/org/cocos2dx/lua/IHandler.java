/*
 * Implemented once per Lua function name; each result goes back to Lua as text.
 */
package org.cocos2dx.lua;

/**
 * Lua调用Java的处理接口,一个函数名对应一个实现
 */
public interface IHandler {
    String handle(AppInterface app, String fun, String arg, String key) throws Exception;
}

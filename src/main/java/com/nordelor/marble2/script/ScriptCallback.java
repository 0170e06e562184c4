/*
 * A single-method callback that receives a ScriptContext to act on.
 */
package com.nordelor.marble2.script;

public abstract interface ScriptCallback
{
	public abstract void handle(ScriptContext context);
}

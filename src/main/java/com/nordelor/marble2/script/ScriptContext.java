/*
 * Holds one script's execution state: opcodes with a program counter, integer and string arguments
 * per block, labels, and variables. currentBlock selects the row of intArgs and strArgs that every
 * argument accessor reads. enterMain points currentBlock at the "main" label's block, or at block
 * 0 when there is none. Integer arguments at or above localBase are variable references, resolved
 * against locals first and then the current scope. pushScope and popScope must be called in pairs.
 */
package com.nordelor.marble2.script;

import com.nordelor.marble2.option.OptionEntry;
import com.nordelor.marble2.option.Tally;
import com.nordelor.marble2.sprite2.Marble;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class ScriptContext
{
	// Argument values at or above this refer to a variable slot
	private static int localBase = 0x100000;

	public String scriptName;

	public short[] opcodes;

	public int pc;

	public int[][] intArgs;
	public String[][] strArgs;
	public int currentBlock;
	public Hashtable labels;
	public Vector locals;
	public Marble view;
	public Vector scopeVars;
	public Stack scopeStack;
	public long startTime;
	public boolean canSkip;
	public boolean interrupted;
	public boolean running;
	public boolean waiting;
	public boolean skipWait;

	/**
	 * Locals are numbered first, followed by the current scope's variables; with three locals,
	 * index 4 reads scopeVars[1].
	 */
	private int getVarValue(int index)
	{
		if (index < this.locals.size()) {
			return ((OptionEntry)this.locals.elementAt(index)).getValue();
		}
		return ((OptionEntry)this.scopeVars.elementAt(index - this.locals.size())).getValue();
	}

	public Tally getLabel(String name)
	{
		return (Tally)this.labels.get(name);
	}

	public void pushScope()
	{
		this.scopeStack.addElement(this.scopeVars);
		this.scopeVars = new Vector();
	}

	public boolean isFlagSet(int index)
	{
		// Reads the raw argument without resolving variable references.
		return this.intArgs[this.currentBlock][index] != 0;
	}

	public int resolveArg(int i)
	{
		int value = this.intArgs[this.currentBlock][i];

		// For example, 0x100002 reads variable index 2.
		if (value >= localBase)
			return getVarValue(value - localBase);
		return value;
	}

	public void popScope()
	{
		// The inner scope's entries are discarded; a popScope without a matching pushScope makes
		// Stack.pop throw EmptyStackException.
		this.scopeVars.removeAllElements();
		this.scopeVars = ((Vector)this.scopeStack.pop());
	}

	public OptionEntry findScopeVar(String name)
	{
		// Searches only the current scope, not locals or saved outer scopes.
		for (int i = 0; i < this.scopeVars.size(); ++i) {
			OptionEntry entry = (OptionEntry)this.scopeVars.elementAt(i);
			if (entry.name.equals(name)) {
				return entry;
			}
		}
		return null;
	}

	public String getStrArg(int i)
	{
		return this.strArgs[this.currentBlock][i];
	}

	public void enterMain()
	{
		Tally label = getLabel("main");
		if (label == null) {
			this.currentBlock = 0;
		} else {
			this.currentBlock = label.value;
		}
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("参数：");
		for (int i = 0; i < this.intArgs[this.currentBlock].length; ++i) {
			buffer.append(this.intArgs[this.currentBlock][i]);
			buffer.append(" ");
		}
		for (int i = 0; i < this.strArgs[this.currentBlock].length; ++i) {
			buffer.append("\"");
			buffer.append(this.strArgs[this.currentBlock][i]);
			buffer.append("\"");
			buffer.append(" ");
		}
		return buffer.toString();
	}
}

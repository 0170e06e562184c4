/*
 * Quest whose state code is changed by three calls: receive sets 1, complete 2 and abandon 3.
 * Unless silent is nonzero, each call also queues a DialogPanel with a message on
 * GameState.taskQueue.
 */
package com.nordelor.marble2.quest;

import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.dialog.DialogPanel;

public class Quest {
	public String name; 
	public int state;
	public int silent;
	public void abandon(){
		state = 3; 
		if(silent == 0){
			GameState.taskQueue.addElement(new DialogPanel("放弃任务："+name));

		}
	}
	public void complete() {
		state = 2;
		if(silent == 0){
			GameState.taskQueue.addElement(new DialogPanel("任务"+name+"完成"));

		}

	}
	public void receive() {
		state = 1;
		if(silent == 0){ 
			GameState.taskQueue.addElement(new DialogPanel("领取任务："+name));

		}

	}
	@Override
	public String toString(){
		return name;
	}
}

/*
 * Plain holder for a quest's title, summary and detail text.
 */
package com.nordelor.marble2.quest;

public class QuestText {
	public String title, summary, detail;
}

/*
 * Collects the messages of a data sync in the order they are added and holds a string map of
 * synced cells. The message list starts empty and the map starts null.
 */
package jes.beehive.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSyncResult {
	private List< String> msgList = new ArrayList<String>();

	private Map<String, String> syncCellMap;

	public void addMsg(String msg) {
		msgList.add(msg);
	}

	public List<String> getMsgList() {
		return msgList;
	}

	/**
	 * Replaces the list, and addMsg then appends to the new one; passing null makes the next
	 * addMsg throw.
	 */
	public void setMsgList(List<String> msgList) {
		this.msgList = msgList;
	}

	public Map<String, String> getSyncCellMap() {
		return syncCellMap;
	}

	public void setSyncCellMap(Map<String, String> syncCellMap) {
		this.syncCellMap = syncCellMap;
	}
}

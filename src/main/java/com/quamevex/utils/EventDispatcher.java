/*
 * Singleton event bus that calls each registered listener whose code equals the dispatched code.
 * Registrations and removals are queued in m_registerMap and m_unregisterList and applied to
 * m_listenerMap only inside dispatherMsg. Listeners can therefore register or unregister while
 * being called without changing the map being iterated.
 */
package com.quamevex.utils;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventDispatcher {
	private static EventDispatcher s_instance = null;
	/**
	 * Active listeners, each with a single event code; registering again replaces the code.
	 */
	private Map<EventListener, Integer> m_listenerMap = new HashMap<EventListener, Integer>();
	private Map<EventListener, Integer> m_registerMap = new HashMap<EventListener, Integer>();
	private List<EventListener> m_unregisterList = new ArrayList<EventListener>();

	public static EventDispatcher getInstance() {
		if (s_instance == null) {
			s_instance = new EventDispatcher();
		}
		return s_instance;
	}

	protected EventDispatcher() {
	}

	public boolean registerListener(EventListener listener, int aCode) {
		if (listener == null) {
			return false;
		}
		try {
			// Cancels a pending removal, so unregister followed by register before the next
			// dispatch keeps the listener.
			m_unregisterList.remove(listener);
			m_registerMap.put(listener, aCode);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void clearAllRegisterListener() {
		m_listenerMap.clear();
		m_registerMap.clear();
		m_unregisterList.clear();
	}

	public void unregisterListener(EventListener listener) {
		// Also drops a pending registration, so register then unregister before a dispatch never
		// adds the listener.
		m_registerMap.remove(listener);
		m_unregisterList.add(listener);
	}

	private boolean hasNewListener() {
		return !m_registerMap.isEmpty();
	}

	private boolean hasInvalidListener() {
		return !m_unregisterList.isEmpty();
	}

	private void addNewListener() {
		m_listenerMap.putAll(m_registerMap);
		m_registerMap.clear();
	}

	private void removeInvalidListener() {
		for (EventListener listner : m_unregisterList) {
			m_listenerMap.remove(listner);
		}
		m_unregisterList.clear();
		Log.e("Event","register map size:"+m_registerMap.size());
	}

	public void dispatherMsg(Activity activity, int code, int num, Object object) {
		if (hasInvalidListener()) {
			removeInvalidListener();
		}
		if (hasNewListener()) {
			addNewListener();
		}
		if (m_listenerMap.isEmpty()) {
			return;
		}
		// containsValue skips the loop when no listener uses this code.
		if (m_listenerMap.containsValue(code)) {
			for (EventListener listener : m_listenerMap.keySet()) {
				if (listener != null && m_listenerMap.get(listener).equals(code)) {
					listener.onReceiveEvent(activity, code, num, object);
				}
			}
			// Applies removals made by listeners during this dispatch; a listener unregistered
			// mid-loop is still called if the loop reaches it later, and new registrations wait
			// for the next dispatch.
			if (hasInvalidListener()) {
				removeInvalidListener();
			}
		}
	}
}

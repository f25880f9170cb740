/*
 * Keeps a bounded in-memory log of simulation messages, each tagged with a category, a severity
 * type and a timestamp, and sends each new entry to online players registered as viewers. Every
 * logging call ends in the three-argument log, which drops the oldest entry once 1000 are held,
 * appends the new one, then sends it by packet. Entries are written to and read from a packet
 * buffer in a fixed field order. A separate per-key set of type numbers lets callers record and
 * test whether a type was already posted for a key.
 */
package com.synotor.trafficsim.simulation;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketLog;
import com.synotor.trafficsim.util.java.IdentifiableEnum;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public final class TSLogger {

	public enum LoggingCategory implements IdentifiableEnum {
		TASK_ROUTE(0), VEHICLE(1), PROGRAM(2), CONTENT_PACK(3);

		private final int id;

		LoggingCategory(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}

	public enum LogType {

		DEFAULT(TextColor.WHITE), NOTICE(TextColor.YELLOW), ERROR(TextColor.RED);

		public final TextColor color;

		LogType(TextColor color) {
			this.color = color;
		}
	}

	public static class Entry {
		public final String message;
		public final TSLogger.LoggingCategory loggingCategory;
		public final long time;
		public final TSLogger.LogType logType;

		public Entry(String message, TSLogger.LoggingCategory loggingCategory, TSLogger.LogType logType, long time) {
			this.message = message;
			this.loggingCategory = loggingCategory;
			this.logType = logType;
			this.time = time;
		}

		/**
		 * Field order here must match decode: message, category id as int, type ordinal as a byte,
		 * then time.
		 */
		public void encode(PacketBuffer buffer) {
			buffer.writeUTF(message);
			buffer.writeInt(loggingCategory.id);
			buffer.writeByte((byte) logType.ordinal());
			buffer.writeLong(time);
		}

		public static Entry decode(PacketBuffer buffer) {
			String msg = buffer.readUTF();
			// The category is resolved by its id rather than its position, so the ids must stay
			// stable.
			TSLogger.LoggingCategory loggingCategory = IdentifiableEnum.byId(TSLogger.LoggingCategory.class, buffer.readInt());
			// The type is read by ordinal, so reordering the LogType constants changes the meaning
			// of entries received.
			LogType logtype = TSLogger.LogType.values()[buffer.readByte()];
			long time = buffer.readLong();

			return new TSLogger.Entry(msg, loggingCategory, logtype, time);
		}
	}

	public static TSLogger GLOBAL = new TSLogger();

	private LinkedList<TSLogger.Entry> entries = new LinkedList<>();
	/**
	 * Viewers are held by player name, so adding the same player twice keeps one name.
	 */
	private Set<String> logViewers = new HashSet<>();

	/**
	 * Map of log types posted. The value holds the types posted for the key.
	 */
	private Map<String, Set<Integer>> logTypePostedMap = new HashMap<>();

	private static final int maxEntries = 1000;

	public void log(String message, TSLogger.LoggingCategory loggingCategory) {
		log(message, loggingCategory, TSLogger.LogType.DEFAULT);
	}

	public void logErr(String message, TSLogger.LoggingCategory loggingCategory) {
		log(message, loggingCategory, TSLogger.LogType.ERROR);
	}

	public void logNotice(String message, TSLogger.LoggingCategory loggingCategory) {
		log(message, loggingCategory, TSLogger.LogType.NOTICE);
	}
	
	public void log(String message, TSLogger.LoggingCategory loggingCategory, TSLogger.LogType logType) {
		// With 1000 entries held, the first is removed before adding, so the size stays at 1000.
		if (entries.size() >= maxEntries) {
			entries.removeFirst();
		}

		entries.add(new TSLogger.Entry(message, loggingCategory, logType, System.currentTimeMillis()));
		// Sending relies on the entry just appended being last in the list.
		syncLastEntry();
	}

	public void registerPostedLogType(String key, int type) {
		// The set for a key is created on first use, and repeating a type adds nothing.
		logTypePostedMap.computeIfAbsent(key, k -> new HashSet<>()).add(type);
	}

	public void resetPostedLogTypes(String key) {
		// Removing the key makes hasLogTypeBeenPosted return false for every type under it.
		logTypePostedMap.remove(key);
	}

	public boolean hasLogTypeBeenPosted(String key, int type) {
		Set<Integer> set = logTypePostedMap.get(key);
		return set != null && set.contains(type);
	}

	private void syncLastEntry() {
		if (logViewers.isEmpty()) {
			return;
		}

		// Only online players whose names are in the viewer set get the packet; names of offline
		// viewers stay in the set.
		for (WrapperPlayer player : WrapperWorld.getAllOnlinePlayers()) {
			if (!logViewers.contains(player.getName())) {
				continue;
			}

			TSNetwork.sendTo(new PacketLog.SendEntry(entries.getLast()), player);
		}
	}

	public void addLogViewer(WrapperPlayer player) {
		logViewers.add(player.getName());
	}

	public void removeLogViewer(WrapperPlayer player) {
		logViewers.remove(player.getName());
	}

	public LinkedList<TSLogger.Entry> getEntries() {
		// The list is copied so callers cannot change the stored one, though the entries inside
		// are shared.
		return new LinkedList<>(entries);
	}
}

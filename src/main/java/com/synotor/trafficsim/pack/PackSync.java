package com.synotor.trafficsim.pack;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;

/**
 * One hash over the pack files that must be the same on client and server. The synced readers
 * hand in a hash for each file they finish (see
 * {@link com.synotor.trafficsim.pack.configreaders.SyncedPackReader}); client-only content never
 * reaches it. The file hashes are sorted before they are combined, so the order in which jars and
 * entries are listed does not matter.
 */
public final class PackSync {

	private static final String ALGORITHM = "SHA-256";

	private static final List<String> syncedFileHashes = new ArrayList<>();

	private PackSync() {}

	public static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance(ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Forgets the files of an earlier load; called when the packs are loaded anew.
	 */
	public static synchronized void clear() {
		syncedFileHashes.clear();
	}

	public static synchronized void addSyncedFile(byte[] fileHash) {
		syncedFileHashes.add(HexFormat.of().formatHex(fileHash));
	}

	/**
	 * The hex hash over all synced files loaded since the last clear. With no packs it is the hash
	 * of nothing, the same on both sides.
	 */
	public static synchronized String getUnifiedHash() {
		List<String> sorted = new ArrayList<>(syncedFileHashes);
		Collections.sort(sorted);
		MessageDigest digest = newDigest();
		for (String fileHash : sorted) {
			digest.update(fileHash.getBytes(StandardCharsets.UTF_8));
		}
		return HexFormat.of().formatHex(digest.digest());
	}
}

/*
 * Defines callbacks for a reader that takes a pack file line by line, plus a shared tokenizer that
 * splits one line into space-separated tokens and strips "//" comments.
 */
package com.synotor.trafficsim.pack.configreaders;

import java.util.ArrayList;

import javax.annotation.Nullable;

public interface IPackLineReader {

	@Nullable
	static String[] splitLine(String line) {
		if(line.startsWith("//")) {
			//comment
			return null;
		}
		String[] split = line.trim().replaceAll(" +", " ").split(" ");
		ArrayList<String> truncatedSplit = new ArrayList<>();
		for(String s : split) {
			// Everything from the first token starting with "//" on is dropped.
			if(s.startsWith("//")) {
				break;
			}
			truncatedSplit.add(s);
		}
		split = new String[truncatedSplit.size()];
		for(int i = 0; i < truncatedSplit.size(); ++i) {
			split[i] = truncatedSplit.get(i);
		}
		// Lines that leave fewer than two tokens return null, so callers only get key-plus-value
		// lines; e.g. "" and "speed //fast" both end up with one token and give null.
		if(split.length <= 1) {
			return null;
		}
		return split;
	}
	
	void readLine(String line);
	void beginRead();
	void endRead();
	boolean isFinished();
}

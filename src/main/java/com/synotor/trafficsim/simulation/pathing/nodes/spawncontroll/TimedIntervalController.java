/*
 * Serializes lists of timed intervals for the spawn and parking controllers, to a packet buffer
 * and to a tag list. The packet form is a count followed by, for each interval, min ticks, max
 * ticks, type name, first date and second date. decodeTimedIntervals must read them in that same
 * order. The tag form stores the same fields under keys, and reading it also accepts older key
 * names for the tick bounds.
 */
package com.synotor.trafficsim.simulation.pathing.nodes.spawncontroll;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.Date;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.DateType;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.TimeSpanController;

import java.util.ArrayList;
import java.util.List;

public class TimedIntervalController implements TimeSpanController {

	public void encodeTimedIntervals(PacketBuffer buffer, List<TimedInterval> timedIntervals) {

		// The count comes first so the reader knows how many entries follow; an empty list writes
		// only 0.
		buffer.writeInt(timedIntervals.size());

		for(TimedInterval spawnInterval : timedIntervals) {

			buffer.writeInt(spawnInterval.getMinTimeTicks());
			buffer.writeInt(spawnInterval.getMaxTimeTicks());
			// The type travels as text and is read back with DateType.valueOf, which throws
			// IllegalArgumentException for text that names no constant.
			buffer.writeUTF(spawnInterval.getTimeSpanType().toString());
			spawnInterval.getFirstDate().encode(buffer);
			spawnInterval.getSecondDate().encode(buffer);

		}

	}

	public List<TimedInterval> decodeTimedIntervals(PacketBuffer buffer) {

		List<TimedInterval> timedIntervals = new ArrayList<>();

		// A count of 0 or less skips the loop and returns an empty list.
		int intervalsSize = buffer.readInt();

		for(int i = 0; i < intervalsSize; i++) {

			TimedInterval timedInterval = new TimedInterval();

			timedInterval.setMinTimeTicks(buffer.readInt());
			timedInterval.setMaxTimeTicks(buffer.readInt());
			timedInterval.setTimeSpanType(DateType.valueOf(buffer.readUTF()));
			timedInterval.setFirstDate(Date.decode(buffer));
			timedInterval.setSecondDate(Date.decode(buffer));

			timedIntervals.add(timedInterval);

		}

		return timedIntervals;

	}

	public WrapperListNBT createTimedIntervalsNBT(List<TimedInterval> timedIntervals) {

		WrapperListNBT intervalsListNBT = new WrapperListNBT();

		for(TimedInterval timedInterval : timedIntervals) {

			WrapperCompountNBT timedIntervalNBT = new WrapperCompountNBT();

			timedIntervalNBT.putInt("minTimeTicks", timedInterval.getMinTimeTicks());
			timedIntervalNBT.putInt("maxTimeTicks", timedInterval.getMaxTimeTicks());
			// The key is spelled "timeSpawnType" both here and when reading, so both places must
			// change together.
			timedIntervalNBT.putString("timeSpawnType", timedInterval.getTimeSpanType().toString());
			timedIntervalNBT.put("firstDate", timedInterval.getFirstDate().createNBT());
			timedIntervalNBT.put("secondDate", timedInterval.getSecondDate().createNBT());

			intervalsListNBT.add(timedIntervalNBT);

		}

		return intervalsListNBT;

	}

	public List<TimedInterval> readTimedIntervalsFromNBT(WrapperListNBT intervalsListNBT) {

		List<TimedInterval> timedIntervals = new ArrayList<>();

		// Entries are read by index, so the list keeps the stored order.
		for(int i = 0; i < intervalsListNBT.size(); i++) {

			WrapperCompountNBT timedIntervalNBT = intervalsListNBT.getCompound(i);

			TimedInterval timedInterval = new TimedInterval();

			// Intervals may still be stored under the old spawning interval keys
			if(timedIntervalNBT.contains("minSpawningIntervalTicks")) {

				// Only the old min key is checked, and it decides the source of both values.
				timedInterval.setMinTimeTicks(timedIntervalNBT.getInt("minSpawningIntervalTicks"));
				timedInterval.setMaxTimeTicks(timedIntervalNBT.getInt("maxSpawningIntervalTicks"));

			} else {

				timedInterval.setMinTimeTicks(timedIntervalNBT.getInt("minTimeTicks"));
				timedInterval.setMaxTimeTicks(timedIntervalNBT.getInt("maxTimeTicks"));

			}

			// Uses the same "timeSpawnType" key as createTimedIntervalsNBT, and the same valueOf
			// rule as the packet form.
			timedInterval.setTimeSpanType(DateType.valueOf(timedIntervalNBT.getString("timeSpawnType")));
			timedInterval.setFirstDate(Date.readFromNBT(timedIntervalNBT.getCompound("firstDate")));
			timedInterval.setSecondDate(Date.readFromNBT(timedIntervalNBT.getCompound("secondDate")));

			timedIntervals.add(timedInterval);

		}

		return timedIntervals;

	}

}

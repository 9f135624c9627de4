/*
 * Holds one legacy sleep measurement as setter-filled fields and turns it into a Jackson
 * ObjectNode of type "sleepreport" for upload. toObjectNode fills the top-level metadata, then the
 * nested builder adds start, end and duration, a "sleepreport" object and, when the stored data
 * points allow it, a "charts" array and sleep-phase figures. The stored report is a JSON array of
 * SleepTimeDataPoint that is parsed on demand and then cached. Failures inside the builders are
 * caught and logged, so the caller still gets a partly filled node.
 */
package com.tellalio.android.argus.legacy;

import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.sleeptime.algorithm.SleepTimeDataPoint;
import com.tellalio.android.sleeptime.algorithm.SleepTimeDataProcessor;
import com.tellalio.android.sleeptime.algorithm.SleepTimePhases;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

class Measurement {

    public static final float PHASE_LIGHT_TRESHOLD = 0.4f;
    public static final float PHASE_WAKE_TRESHOLD = 0.9f;
    public static final String LOG_TAG = "Measurement";
    /**
     * Base unit in milliseconds, which is five minutes. The builder multiplies it by 6, so
     * recordings under 1,800,000 ms (30 minutes) get no chart and no phase data.
     */
    public static final int MIN_STORE_LEN = 300000;
    private long dateCreated = 0;
    private long start = 0;
    private long sleepTime = 0;
    private long timezone = 0;
    /**
     * -1 marks an id that was never set, and it still ends up in the remote id built by toJson.
     */
    private int id = -1;
    private String note = "";
    private String report = "";
    private int quality = 0;
    private long riseTime = 0;
    private long alarmSet = 0;
    private long alarmRing = 0;
    private int snoozeCount = 0;
    /**
     * Cache for the parsed report. It stays null until getProcessedReport parses the report
     * successfully.
     */
    private SleepTimeDataPoint[] processedDataPoints;

    void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return this.note;
    }

    void setReport(String report) {
        this.report = report;
    }

    /**
     * Parses the report JSON with the shared mapper only while the cache is null. If parsing
     * throws, the error is logged, null is returned and the next call parses again. After a
     * successful parse, later setReport calls no longer change the result because the cache is
     * never cleared.
     */
    public SleepTimeDataPoint[] getProcessedReport() {
        if (processedDataPoints == null) {
            try {
                processedDataPoints = ObjectMapperProvider.getSharedJsonInstance().readValue(report, SleepTimeDataPoint[].class);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Could not extract data points!", e);
            }
        }
        return processedDataPoints;
    }

    void setQuality(int quality) {
        this.quality = quality;
    }

    public int getQuality() {
        return this.quality;
    }

    void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public long getDateCreated() {
        return this.dateCreated;
    }

    void setStart(long start) {
        this.start = start;
    }

    public long getStart() {
        return this.start;
    }

    void setSleepTime(long sleepTime) {
        this.sleepTime = sleepTime;
    }

    public long getSleepTime() {
        return this.sleepTime;
    }

    void setTimezone(long timezone) {
        this.timezone = timezone;
    }

    public long getTimezone() {
        return this.timezone;
    }

    void setSnoozeCount(int snoozeCount) {
        this.snoozeCount = snoozeCount;
    }

    public int getSnoozeCount() {
        return this.snoozeCount;
    }

    void setAlarmRing(long alarmRing) {
        this.alarmRing = alarmRing;
    }

    public long getAlarmRing() {
        return this.alarmRing;
    }

    void setAlarmSet(long alarmSet) {
        this.alarmSet = alarmSet;
    }

    public long getAlarmSet() {
        return this.alarmSet;
    }

    void setRiseTime(long riseTime) {
        this.riseTime = riseTime;
    }

    public long getRiseTime() {
        return this.riseTime;
    }

    public ObjectNode toObjectNode(ObjectMapper oMapper) {
        return toJson(oMapper, this);
    }

    /**
     * Sets fixed marker fields (privacy 4, legacy true, version 1, live false, a fixed client id)
     * beside the measured values. Any exception is printed, and the node built up to that point is
     * returned.
     */
    private static ObjectNode toJson(ObjectMapper oMapper, Measurement measurement) {
        ObjectNode loRoot = oMapper.createObjectNode();
        try {
            // Joins the device prefix with the legacy id, e.g. id 42 gives the prefix followed by
            // "_legacy_id_42", and an unset id gives "_legacy_id_-1".
            loRoot.put("remoteid",
                    APIObjectUtils.getDeviceSpecificRemoteIdPrefix() + "_legacy_id_" + measurement.getId());
            loRoot.put("privacy", 4);
            loRoot.put("type", "sleepreport");
            loRoot.put("timestamp", measurement.getDateCreated());
            loRoot.put("legacy", true);
            loRoot.put("version", 1);
            loRoot.put("live", false);
            loRoot.put("timezone",
                    measurement.getTimezone() / 3.6E06); // convert timezone in miliseconds to hours
            loRoot.put("client_id", "com.tellalio.instantheartrate.full");
            loRoot.put("note", measurement.getNote());

            buildSleepReportAndChartsNestedJsonObjects(oMapper, loRoot, measurement);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return loRoot;
    }

    // private methods - parse sleep report and charts from a Measurement object
    private static void buildSleepReportAndChartsNestedJsonObjects(ObjectMapper oMapper, ObjectNode rootNode, Measurement measurement) {
        // sleepReportNode collects the nested report and chartsNode the chart list. Both are
        // attached to the root only at the end, after the optional chart and phase steps.
        ObjectNode sleepReportNode = oMapper.createObjectNode();
        ArrayNode chartsNode = oMapper.createArrayNode();
        SleepTimePhases phases = null;
        try {
            // populate general fields
            rootNode.put("start", measurement.getStart());
            // Start and end are written both on the root and in the nested report, and riseTime
            // serves as the end.
            sleepReportNode.put("start", measurement.getStart());
            rootNode.put("end", measurement.getRiseTime());
            sleepReportNode.put("end", measurement.getRiseTime());
            sleepReportNode.put("alarmTime", measurement.getAlarmSet());
            sleepReportNode.put("firstAlarmRingTime", measurement.getAlarmRing());

            long lnDuration = measurement.getSleepTime();
            // Example: 27,000,000 ms becomes 27000.0 s, which is written to both nodes.
            double duration = lnDuration / 1000.0; // convert duration in miliseconds to seconds
            sleepReportNode.put("duration", duration);
            rootNode.put("duration", duration);

            sleepReportNode.put("quality", measurement.getQuality());
            sleepReportNode.put("snoozeCount", measurement.getSnoozeCount());

            SleepTimeDataPoint[] storedDataPoints = measurement.getProcessedReport();
            SleepTimeDataProcessor processor = new SleepTimeDataProcessor();

            // The length check uses the stored sleepTime, not riseTime minus start, so a long time
            // in bed with a short recorded sleep time still skips charts and phases.
            if (storedDataPoints == null || storedDataPoints.length <= 0 || lnDuration < MIN_STORE_LEN * 6) {
                // could not find any data points or sleep time < 30 minutes
            } else {
                // Normalization is bounded by start and riseTime, and phases are counted on the
                // normalized points rather than the raw stored ones.
                SleepTimeDataPoint[] mDataPoints = processor.normalize(measurement.getStart(), measurement.getRiseTime(), storedDataPoints);

                if (mDataPoints != null && mDataPoints.length > 0) {
                    phases = processor.countSleepTimePhases(measurement.getStart(), measurement.getRiseTime(), mDataPoints);
                    // generate "charts" node
                    ObjectNode chartNode = oMapper.createObjectNode();
                    try {
                        // The y axis is fixed at 0..1, while the x range comes from the timestamps
                        // of the first and last normalized points.
                        chartNode.put("miny", 0.0);
                        chartNode.put("maxy", 1.0);
                        chartNode.put("minx", mDataPoints[0].getTimestamp());
                        chartNode.put("maxx", mDataPoints[mDataPoints.length - 1].getTimestamp());

                        ArrayNode xArray = oMapper.createArrayNode();
                        ArrayNode yArray = oMapper.createArrayNode();
                        for (SleepTimeDataPoint mDataPoint : mDataPoints) {
                            // Timestamps are written as doubles. The x and y arrays stay
                            // index-aligned, one entry per point.
                            xArray.add((double) mDataPoint.getTimestamp());
                            yArray.add(mDataPoint.getValue());
                        }
                        chartNode.replace("x", xArray);
                        chartNode.replace("y", yArray);

                        chartsNode.add(chartNode);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "getCharts - error processing charts", e);
                    }
                }
            }

            if (phases != null) {
                try {
                    // Once phases exist, quality is overwritten with deep plus light percentage,
                    // replacing the stored quality written earlier; for example, 35 deep and 45
                    // light give 80.
                    sleepReportNode.put("quality", phases.getDeepPercentage() + phases.getLightPercentage());
                    sleepReportNode.put("efficiency", phases.getEfficiency());
                    sleepReportNode.put("deepDuration", phases.getDeepDuration());
                    sleepReportNode.put("lightDuration", phases.getLightDuration());
                    sleepReportNode.put("awakeDuration", phases.getAwakeDuration());

                    // The root "value" carries the efficiency, so it is present only when phases
                    // were counted.
                    rootNode.put("value", phases.getEfficiency());
                } catch (Exception e) {
                    Log.e(LOG_TAG, "getSleepReport - error generating report", e);
                }
            }

            if (sleepReportNode.size() > 0) {
                rootNode.replace("sleepreport", sleepReportNode);
            }
            // "charts" is attached only when a chart was built, so short recordings or recordings
            // without data points carry no "charts" key at all.
            if (chartsNode != null && chartsNode.size() > 0) {
                rootNode.replace("charts", chartsNode);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "setSleepReportAndCharts - error retrieving legacy data!", e);
        }
    }
}

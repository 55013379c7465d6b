/*
 * Pairs each supported delay time with a numbered level from 0 to 17, and get looks up the level
 * for an exact time, falling back to NONE.
 */
package com.brivitra.constant;

public enum  DelayLevel{
    NONE(0,0L),
    ONE_SECOND(1,1000L),
    FIVE_SECONDS(2,5000L),
    TEN_SECONDS(3,10000L),
    THIRTY_SECONDS(4,30000L),
    ONE_MINUTE(5,60000L),
    TWO_MINUTES(6,120000L),
    THREE_MINUTES(7,180000L),
    FOUR_MINUTES(8,240000L),
    FIVE_MINUTES(9,300000L),
    SIX_MINUTES(10,360000L),
    SEVEN_MINUTES(11,420000L),
    EIGHT_MINUTES(12,480000L),
    NINE_MINUTES(13,540000L),
    TWENTY_MINUTES(14,1200000L),
    THIRTY_MINUTES(15,1800000L),
    ONE_HOUR(16,3600000L),
    TWO_HOURS(17,7200000L);
    private final Integer level;
    private final Long time;

    public int getLevel(){
        return level;
    }
    // 不支持的延时时间返回NONE
    public static DelayLevel get(Long time) {
        DelayLevel[] delayLevels = DelayLevel.values();
        for (DelayLevel delayLevel : delayLevels) {
            // A match needs exact Long equality: 4000L fits no constant and returns NONE, and so
            // does a null time, because equals(null) is false.
            if (delayLevel.time.equals(time)) {
                return delayLevel;
            }
        }
        return NONE;
    }
    DelayLevel(final Integer level, final Long time) {
        this.level = level;
        this.time = time;
    }
}

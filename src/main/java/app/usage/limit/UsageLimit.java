/*
 * Holds a time limit and a count limit with public fields and accessors.
 */
package app.usage.limit;

public class UsageLimit {
    /**
     * 2*60*60*1000 = 7,200,000, two hours if read as milliseconds, which fits in an int.
     */
    public int limitTime = 2 * 60 * 60 *1000;
    public int limitCount = 0;
    public int getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(final int limitTime) {
        this.limitTime = limitTime;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(final int limitCount) {
        this.limitCount = limitCount;
    }

    @Override
    public String toString() {
        return "Profile{" +
                "limitTime=" + limitTime +
                ", limitCount=" + limitCount +
                '}';
    }
}

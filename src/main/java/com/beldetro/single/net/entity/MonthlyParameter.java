package com.beldetro.single.net.entity;

/**
 * Query of the monthly-settled orders between two times (ms), one page at a time.
 */
public class MonthlyParameter {

    private long startTime;
    private long endTime;
    private int curPage;
    private int size;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public void setSize(int size) {
        this.size = size;
    }
}

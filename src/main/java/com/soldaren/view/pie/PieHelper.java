/*
 * Holds one pie slice: its percentage, optional title, color and angular span. The percentage
 * constructors derive the sweep. Start and end angles stay zero until setDegree is called or the
 * copying constructor sets them.
 */
package com.soldaren.view.pie;

public class PieHelper {
    private String title;
    private float endDegree;
    private float startDegree;

    private float oriPercent;
    private float sweepDegree;
    private int color;

    PieHelper(float oriPercent, String title, int color){
        // Converts percent to degrees: 25 gives 25 * 360 / 100 = 90 degrees.
        this.sweepDegree = oriPercent * 360 / 100;
        this.oriPercent = oriPercent;
        this.title = title;
        this.color = color;
    }

    public PieHelper(float oriPercent, int color) {
       this(oriPercent, null, color);
    }

    /**
     * Copies the sweep, percentage, title and color from part but takes new start and end angles.
     */
    PieHelper(float startDegree, float endDegree,PieHelper part){
        this.startDegree = startDegree;
        this.endDegree = endDegree;
        this.sweepDegree = part.getSweep();
        this.oriPercent = part.oriPercent;
        this.title = part.getTitle();
        this.color = part.getColor();

    }

    void setDegree(float start,float end){
        this.startDegree = start;
        this.endDegree = end;
    }

    public String getPercentStr() {
        // Uses the float's string form, so a percentage of 25 shows as 25.0%.
        return String.valueOf(oriPercent) + "%";
    }
    public int getColor() {
        return color;
    }

    public String getTitle() {
        return title;
    }

    public float getSweep() {
        return sweepDegree;
    }
    public float getStartDegree() {
        return startDegree;
    }

    public float getEndDegree() {
        return endDegree;
    }

}

/*
 * Places one tappable marker per Wi-Fi scan result onto an AbsoluteLayout that sits over a
 * ScanView radar drawing. refresh clears the layout and lazily builds six layouts of four fixed
 * offsets around the circle centre. It then picks a layout by the rotating counter time and gives
 * result i the i-th fixed spot, or a random spot once i reaches 4. Each marker carries its BSSID
 * as the view tag and shares the supplied click listener, and the counter advances after every
 * refresh so consecutive scans use a different arrangement.
 */
package com.tornerio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.net.wifi.ScanResult;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerio.ui.R;
import com.tornerio.utils.Utils;
import com.tornerio.view.ScanView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ScanWifiAdapter {

    private Context context;
    private AbsoluteLayout absoluteLayout;
    private ScanView scanView;
    /**
     * Maps BSSID to the marker view most recently created for it, so a repeated BSSID replaces the
     * earlier entry.
     */
    private Map<String, View> views;
    private Map<String, View> removeViews;
    private View pointView;
    private View.OnClickListener clickListener;
    private ImageView imageView;

    /**
     * Holds six layouts indexed by time; each layout has four [x, y] pixel positions.
     */
    private int[][][] allPoints;
    private int[][] points;

    /**
     * Sign pairs for the four quadrants. startRadom copies them into getRadom, and stopRadom
     * empties it again at the end of every refresh.
     */
    private List<Point> radomList = new ArrayList<Point>();
    private List<Point> getRadom = new ArrayList<Point>();

    /**
     * Starts at a random layout from 0 to 5, since Math.random() is below 1.0 and the cast
     * truncates.
     */
    private int time = (int) (Math.random() * 6.0);

    public ScanWifiAdapter(Context context, AbsoluteLayout absoluteLayout, View.OnClickListener clickListener, ScanView scanView) {
        this.context = context;
        this.absoluteLayout = absoluteLayout;
        this.clickListener = clickListener;
        this.scanView = scanView;
        views = new HashMap<String, View>();
        removeViews = new HashMap<String, View>();

        radomList.add(new Point(1, 1));
        radomList.add(new Point(-1, 1));
        radomList.add(new Point(-1, -1));
        radomList.add(new Point(1, -1));

    }

    /**
     * A null list is treated as empty, so the layout is simply cleared and the counter still
     * advances.
     */
    public void refresh(List<ScanResult> scanResults) {
        absoluteLayout.removeAllViews();
        if (scanResults == null)
            scanResults = new ArrayList<ScanResult>();
        startRadom();
        // The positions are computed only once, from the circle centre at the first refresh. A
        // later change in ScanView's geometry does not move them.
        if (allPoints == null) {
            initData();
        }

        for (int i = 0; i < scanResults.size(); i++) {
            Point point = getPoint(time, i);
            addPointView(point.x, point.y, scanResults.get(i).BSSID, scanResults.get(i).SSID);
        }

        // Cycles 0 to 5 and back. For example, time 5 is used for this scan and the next scan uses
        // 0.
        if (time == 5) time = 0;
        else time++;

        stopRadom();
    }

    /**
     * Every position is the circle centre plus a fixed dip offset converted to pixels, so the
     * pattern scales with screen density. The outer arrays are allocated with room for five
     * points, but each row is replaced by a four-point array, so only positions 0 to 3 exist.
     */
    private void initData() {
        int[][] allPoint = new int[4][2];
        ScanView.Coordinate coordinate = scanView.getCircleCenterPoint();
        allPoint[0][0] = coordinate.getX() + Utils.dip2px(context, 20f);
        allPoint[0][1] = coordinate.getY() + Utils.dip2px(context, -80f);

        allPoint[1][0] = coordinate.getX() + Utils.dip2px(context, -160f);
        allPoint[1][1] = coordinate.getY() + Utils.dip2px(context, 50f);

        allPoint[2][0] = coordinate.getX() + Utils.dip2px(context, -140f);
        allPoint[2][1] = coordinate.getY() + Utils.dip2px(context, -60f);

        allPoint[3][0] = coordinate.getX() + Utils.dip2px(context, 00f);
        allPoint[3][1] = coordinate.getY() + Utils.dip2px(context, 00f);

        allPoints = new int[6][5][2];

        allPoints[0] = allPoint;

        allPoint = new int[4][2];
        allPoint[0][0] = coordinate.getX() + Utils.dip2px(context, 10f);
        allPoint[0][1] = coordinate.getY() + Utils.dip2px(context, 60f);

        allPoint[1][0] = coordinate.getX() + Utils.dip2px(context, 30f);
        allPoint[1][1] = coordinate.getY() + Utils.dip2px(context, -50f);

        allPoint[2][0] = coordinate.getX() + Utils.dip2px(context, -100f);
        allPoint[2][1] = coordinate.getY() + Utils.dip2px(context, -80f);

        allPoint[3][0] = coordinate.getX() + Utils.dip2px(context, -140f);
        allPoint[3][1] = coordinate.getY() + Utils.dip2px(context, 40f);

        allPoints[1] = allPoint;

        allPoint = new int[4][2];
        allPoint[0][0] = coordinate.getX() + Utils.dip2px(context, -120f);
        allPoint[0][1] = coordinate.getY() + Utils.dip2px(context, -90f);

        allPoint[1][0] = coordinate.getX() + Utils.dip2px(context, 30f);
        allPoint[1][1] = coordinate.getY() + Utils.dip2px(context, 50f);

        allPoint[2][0] = coordinate.getX() + Utils.dip2px(context, 20f);
        allPoint[2][1] = coordinate.getY() + Utils.dip2px(context, -60f);

        allPoint[3][0] = coordinate.getX() + Utils.dip2px(context, -120f);
        allPoint[3][1] = coordinate.getY() + Utils.dip2px(context, 20f);

        allPoints[2] = allPoint;

        allPoint = new int[4][2];
        allPoint[0][0] = coordinate.getX() + Utils.dip2px(context, -150f);
        allPoint[0][1] = coordinate.getY() + Utils.dip2px(context, 40f);

        allPoint[1][0] = coordinate.getX() + Utils.dip2px(context, 20f);
        allPoint[1][1] = coordinate.getY() + Utils.dip2px(context, -70f);

        allPoint[2][0] = coordinate.getX() + Utils.dip2px(context, -130f);
        allPoint[2][1] = coordinate.getY() + Utils.dip2px(context, -40f);

        allPoint[3][0] = coordinate.getX() + Utils.dip2px(context, 20f);
        allPoint[3][1] = coordinate.getY() + Utils.dip2px(context, 40f);

        allPoints[3] = allPoint;

        allPoint = new int[4][2];
        allPoint[0][0] = coordinate.getX() + Utils.dip2px(context, -120f);
        allPoint[0][1] = coordinate.getY() + Utils.dip2px(context, 60f);

        allPoint[1][0] = coordinate.getX() + Utils.dip2px(context, 10f);
        allPoint[1][1] = coordinate.getY() + Utils.dip2px(context, -80f);

        allPoint[2][0] = coordinate.getX() + Utils.dip2px(context, -130f);
        allPoint[2][1] = coordinate.getY() + Utils.dip2px(context, -50f);

        allPoint[3][0] = coordinate.getX() + Utils.dip2px(context, 20f);
        allPoint[3][1] = coordinate.getY() + Utils.dip2px(context, 20f);

        allPoints[4] = allPoint;


        allPoint = new int[4][2];
        allPoint[0][0] = coordinate.getX() + Utils.dip2px(context, 30f);
        allPoint[0][1] = coordinate.getY() + Utils.dip2px(context, -80f);

        allPoint[1][0] = coordinate.getX() + Utils.dip2px(context, -110f);
        allPoint[1][1] = coordinate.getY() + Utils.dip2px(context, 30f);

        allPoint[2][0] = coordinate.getX() + Utils.dip2px(context, 10f);
        allPoint[2][1] = coordinate.getY() + Utils.dip2px(context, 5f);

        allPoint[3][0] = coordinate.getX() + Utils.dip2px(context, -100f);
        allPoint[3][1] = coordinate.getY() + Utils.dip2px(context, -70f);


        allPoints[5] = allPoint;
    }


    private void startRadom() {
        getRadom.addAll(radomList);
    }

    private Point getPoint(int level, ScanView scanView) {

        Point point = new Point();

        return point;
    }

    /**
     * Positions 0 to 3 use fixed spots from the chosen layout. Position 4 and beyond get a random
     * point.
     */
    private Point getPoint(int level, int position) {
        Point point;
        if (position >= 4) {
            // Math.random() times the radius added to centre minus radius keeps x in [cx - r, cx)
            // and y in [cy - r, cy). Every extra marker therefore falls in the square up and to
            // the left of the third circle's centre.
            ScanView.Circle ring3 = scanView.getThirdCircle();
            int minX = ring3.getCenterPoint().getX() - ring3.getmRadius();
            int minY = ring3.getCenterPoint().getY() - ring3.getmRadius();
            int x = (int) (Math.random() * ring3.getmRadius() + minX);
            int y = (int) (Math.random() * ring3.getmRadius() + minY);
            point = new Point(x, y);
        } else {
            int[][] points = allPoints[level];
            point = new Point(points[position][0], points[position][1]);
        }
        return point;
    }

    private Point getRadomPoint(boolean isRadom, int level, ScanView scanView) {
        int x = 0;
        int y = 0;
        level = Math.abs(level);
        Point point = new Point(x, y);

        ScanView.Circle ring3 = scanView.getThirdCircle();
        int r = (int) (Math.random() * 90);
        int lever = ring3.getmRadius() * (level > 100 ? 100 : level) / 100;
        x = (int) (lever * Math.cos(Math.toRadians(r)));
        y = (int) (lever * Math.sin(Math.toRadians(r)));

        // 设置x的最小值 ( 即 距离圆心 150dp)
        if (x < Utils.dip2px(context, 150f)) {
            x = Utils.dip2px(context, 150f);
        }

        if (isRadom) {
            if (getRadom.size() > 0) {
                int time = (int) Math.round(Math.random() * (getRadom.size() - 1));
                Point p = getRadom.get(time);
                getRadom.remove(time);
                x = x * p.x;
                y = y * p.y;
            } else {
                int flags = Math.random() >= 0.5 ? 1 : -1;
                x = flags * x;
                flags = Math.random() >= 0.5 ? 1 : -1;
                y = flags * y;
            }
        } else {
            int flags = Math.random() >= 0.5 ? 1 : -1;
            x = flags * x;
            flags = Math.random() >= 0.5 ? 1 : -1;
            y = flags * y;
        }

        if (x > ring3.getmRadius() - Utils.dip2px(context, 100f)) {
            x = ring3.getmRadius() - Utils.dip2px(context, 150f);
        }

        x = ring3.getCenterPoint().getX() + x;
        y = ring3.getCenterPoint().getY() - y;


        x = x + (ring3.getCenterPoint().getX() - ring3.getmRadius());
        y = y + (ring3.getCenterPoint().getY() - ring3.getmRadius());

        point.set(x, y);
        return point;
    }

    private void stopRadom() {
        getRadom.clear();
    }

    /**
     * Markers whose top edge lies above the circle centre use point_view. Those at or below it use
     * point_view2.
     */
    private void addPointView(int x, int y, String bssid, String ssid) {
        View view = createPointView(bssid, ssid, y < scanView.getCircleCenterPoint().getY());
        // Each marker is 135 by 65 dip, with (x, y) as its top-left corner rather than its centre.
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(Utils.dip2px(context, 135f), Utils.dip2px(context, 65f), x, y);
        absoluteLayout.addView(view, params);
    }

    /**
     * Tagging the view with the BSSID lets the shared click listener tell which network was
     * tapped.
     */
    private View createPointView(String bssid, String ssid, boolean isNormal) {
        pointView = View.inflate(context, isNormal ? R.layout.point_view : R.layout.point_view2, null);
        TextView textView = (TextView) pointView.findViewById(R.id.point_tv);
        textView.setText(ssid);
        pointView.setTag(bssid);
        pointView.setOnClickListener(clickListener);
        views.put(bssid, pointView);
        return pointView;
    }
}

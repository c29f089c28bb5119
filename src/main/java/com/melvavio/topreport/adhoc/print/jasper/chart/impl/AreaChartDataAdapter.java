/*
 * Draws the per-category values gathered by the pie adapter as an area chart with a single series
 * named after the Y field.
 */
package com.melvavio.topreport.adhoc.print.jasper.chart.impl;

import com.melvavio.topreport.adhoc.chart.ChartExportUtils;
import com.melvavio.topreport.adhoc.xml.ControlChart;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AreaChartDataAdapter extends PieChartDataAdapter {

    public AreaChartDataAdapter (File file, ControlChart chart) {
        super(file, chart);
    }

    @Override
    public void exportTo() {
        // For AVG, dataMap holds sums and catalogCount holds counts, so each entry becomes its
        // mean: a sum of 10 over 4 records gives 2.5.
        if (this.calc == AVG) {
            for (String key : this.dataMap.keySet()) {
                dataMap.put(key, dataMap.get(key).doubleValue() / this.catalogCount.get(key));
            }
        }

        // Both arrays are filled in one pass over the HashMap, so xAxis[i] labels values[i], but
        // category order follows hashing.
        String[] xAxis = new String[this.dataMap.size()];
        Number[] values = new Number[this.dataMap.size()];

        int i = 0;
        for (Iterator<Map.Entry<String, Number>> it = this.dataMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, Number> entry = it.next();
            xAxis[i] = entry.getKey();
            values[i] = entry.getValue();
            i++;
        }
        Map<String, Number[]> seriesMap = new HashMap<String, Number[]>();
        seriesMap.put(yField, values);
        ChartExportUtils.exportArea(this.file, this.title, this.xLabel, this.yLabel, this.width, this.height, xAxis, seriesMap);
    }

}

/*
 * Annotated for XStream as the chart control of a report layout. The dataset ID and title are
 * written as attributes of the chart element. One X axis nests as a child element, and the Y axes
 * follow as repeated sibling elements.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

/**
 * 图表模块
 */
@XStreamAlias("chart")
public class ControlChart extends AbstractControl {

	@XStreamAsAttribute
	String dataset; // 数据集ID
	@XStreamAsAttribute
	String title;
	ChartAxisX axisX;
	@XStreamImplicit
	List<ChartAxisY> axisY = new ArrayList<ChartAxisY>(); // Y轴

	public void addAxisY(ChartAxisY y) {
		this.axisY.add(y);
	}

	public String getDataset() {
		return dataset;
	}

	public void setDataset(String dataset) {
		this.dataset = dataset;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ChartAxisX getAxisX() {
		return axisX;
	}

	public void setAxisX(ChartAxisX axisX) {
		this.axisX = axisX;
	}

	public List<ChartAxisY> getAxisY() {
		return axisY;
	}

	public void setAxisY(List<ChartAxisY> axisY) {
		this.axisY = axisY;
	}

}

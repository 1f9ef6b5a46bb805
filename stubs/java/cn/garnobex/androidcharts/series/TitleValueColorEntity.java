// Stand-in for the outside chart library class cn.garnobex.androidcharts.series.TitleValueColorEntity
// (not served by any registry): one pie slice, its title, value and colour.
package cn.garnobex.androidcharts.series;

public class TitleValueColorEntity {

	private String title;
	private float value;
	private int color;

	public TitleValueColorEntity(String title, float value, int color) {
		this.title = title;
		this.value = value;
		this.color = color;
	}

	public String getTitle() {
		return title;
	}

	public float getValue() {
		return value;
	}

	public int getColor() {
		return color;
	}
}

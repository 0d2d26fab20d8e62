/*
 * Holds a province's name, pinyin and value as public fields, with getters and setters for the
 * first two.
 */
package cn.zaldanix.hd.views;

//省份实体类
public class Prov {
	public String name; //省份名称
	public String pinyin; //名称拼音
	public String provinceValue; //省份value

	public Prov(){}

	/**
	 * The arguments come in the order name, value, pinyin, which differs from the field order.
	 */
	public Prov(String name, String provinceValue, String pinyin) {
		this.name = name;
		this.provinceValue = provinceValue;
		this.pinyin = pinyin;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getPinyin() {
		return pinyin;
	}

	public final void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	
	@Override
	public String toString() {
		return "Prov{" +
				"name='" + name + '\'' +
				", pinyi='" + pinyin + '\'' +
				", province_value='" + provinceValue + '\'' +
				'}';
	}

}

package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

public class OcAntiHarassSetForm implements Serializable {

	private static final long serialVersionUID = -4144454762969381964L;

	private Boolean cwAdvAuthCode;
	private Boolean cwAntHarRule1;
	private Boolean cwAntHarRule10;
	private String cwAntHarRule10Area;
	private Boolean cwAntHarRule2;
	private Boolean cwAntHarRule3;
	private String cwAntHarRule3Area;
	private Boolean cwAntHarRule4;
	private String cwAntHarRule4Area;
	private Boolean cwAntHarRule5;
	private Boolean cwAntHarRule6;
	private String cwAntHarRule6Area;
	private Boolean cwAntHarRule7;
	private String cwAntHarRule7Area;
	private Boolean cwAntHarRule8;
	private String cwAntHarRule8Area;
	private Boolean cwAntHarRule9;
	private String cwAntHarRule9Area;
	private Boolean cwDiaNumCtr;
	private Integer cwDiaNumMax;
	private String cwAntWinType;

	public Boolean getCwAdvAuthCode() {
		return cwAdvAuthCode;
	}

	public void setCwAdvAuthCode(Boolean cwAdvAuthCode) {
		this.cwAdvAuthCode = cwAdvAuthCode;
	}

	public Boolean getCwAntHarRule1() {
		return cwAntHarRule1;
	}

	public void setCwAntHarRule1(Boolean cwAntHarRule1) {
		this.cwAntHarRule1 = cwAntHarRule1;
	}

	public Boolean getCwAntHarRule10() {
		return cwAntHarRule10;
	}

	public void setCwAntHarRule10(Boolean cwAntHarRule10) {
		this.cwAntHarRule10 = cwAntHarRule10;
	}

	public String getCwAntHarRule10Area() {
		return cwAntHarRule10Area;
	}

	public void setCwAntHarRule10Area(String cwAntHarRule10Area) {
		this.cwAntHarRule10Area = cwAntHarRule10Area;
	}

	public Boolean getCwAntHarRule2() {
		return cwAntHarRule2;
	}

	public void setCwAntHarRule2(Boolean cwAntHarRule2) {
		this.cwAntHarRule2 = cwAntHarRule2;
	}

	public Boolean getCwAntHarRule3() {
		return cwAntHarRule3;
	}

	public void setCwAntHarRule3(Boolean cwAntHarRule3) {
		this.cwAntHarRule3 = cwAntHarRule3;
	}

	public String getCwAntHarRule3Area() {
		return cwAntHarRule3Area;
	}

	public void setCwAntHarRule3Area(String cwAntHarRule3Area) {
		this.cwAntHarRule3Area = cwAntHarRule3Area;
	}

	public Boolean getCwAntHarRule4() {
		return cwAntHarRule4;
	}

	public void setCwAntHarRule4(Boolean cwAntHarRule4) {
		this.cwAntHarRule4 = cwAntHarRule4;
	}

	public String getCwAntHarRule4Area() {
		return cwAntHarRule4Area;
	}

	public void setCwAntHarRule4Area(String cwAntHarRule4Area) {
		this.cwAntHarRule4Area = cwAntHarRule4Area;
	}

	public Boolean getCwAntHarRule5() {
		return cwAntHarRule5;
	}

	public void setCwAntHarRule5(Boolean cwAntHarRule5) {
		this.cwAntHarRule5 = cwAntHarRule5;
	}

	public Boolean getCwAntHarRule6() {
		return cwAntHarRule6;
	}

	public void setCwAntHarRule6(Boolean cwAntHarRule6) {
		this.cwAntHarRule6 = cwAntHarRule6;
	}

	public String getCwAntHarRule6Area() {
		return cwAntHarRule6Area;
	}

	public void setCwAntHarRule6Area(String cwAntHarRule6Area) {
		this.cwAntHarRule6Area = cwAntHarRule6Area;
	}

	public Boolean getCwAntHarRule7() {
		return cwAntHarRule7;
	}

	public void setCwAntHarRule7(Boolean cwAntHarRule7) {
		this.cwAntHarRule7 = cwAntHarRule7;
	}

	public String getCwAntHarRule7Area() {
		return cwAntHarRule7Area;
	}

	public void setCwAntHarRule7Area(String cwAntHarRule7Area) {
		this.cwAntHarRule7Area = cwAntHarRule7Area;
	}

	public Boolean getCwAntHarRule8() {
		return cwAntHarRule8;
	}

	public void setCwAntHarRule8(Boolean cwAntHarRule8) {
		this.cwAntHarRule8 = cwAntHarRule8;
	}

	public String getCwAntHarRule8Area() {
		return cwAntHarRule8Area;
	}

	public void setCwAntHarRule8Area(String cwAntHarRule8Area) {
		this.cwAntHarRule8Area = cwAntHarRule8Area;
	}

	public Boolean getCwAntHarRule9() {
		return cwAntHarRule9;
	}

	public void setCwAntHarRule9(Boolean cwAntHarRule9) {
		this.cwAntHarRule9 = cwAntHarRule9;
	}

	public String getCwAntHarRule9Area() {
		return cwAntHarRule9Area;
	}

	public void setCwAntHarRule9Area(String cwAntHarRule9Area) {
		this.cwAntHarRule9Area = cwAntHarRule9Area;
	}

	public Boolean getCwDiaNumCtr() {
		return cwDiaNumCtr;
	}

	public void setCwDiaNumCtr(Boolean cwDiaNumCtr) {
		this.cwDiaNumCtr = cwDiaNumCtr;
	}

	public Integer getCwDiaNumMax() {
		return cwDiaNumMax;
	}

	public void setCwDiaNumMax(Integer cwDiaNumMax) {
		this.cwDiaNumMax = cwDiaNumMax;
	}

	public String getCwAntWinType() {
		return cwAntWinType;
	}

	public void setCwAntWinType(String cwAntWinType) {
		this.cwAntWinType = cwAntWinType;
	}

}

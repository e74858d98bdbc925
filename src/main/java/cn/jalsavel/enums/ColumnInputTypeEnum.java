package cn.jalsavel.enums;

/**
 *  column types of customer property or client property：
 *  input text, select drop-down box, etc.
 */
public enum ColumnInputTypeEnum {

    INPUT("input","单行文本框"), SELECT("select","下拉框"), MULTIPLE_SELECT("multipleSelect","下拉复选框"), TEXTAREA("textarea","多行文本框"),RADIO("radio","单选框"), CHECK("check","复选框");

    /**
     * column of input type identifier
     */
    private String type;

    /**
     * column input type name
     */
    private String name;

    ColumnInputTypeEnum(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * queries the column input field type enumeration attributes by type identifier
     * @Title: getColumnTypeEnum
     */
    public static ColumnInputTypeEnum getColumnTypeEnum(String type){
        // Linear, case-sensitive scan. An unknown or null identifier returns null rather than
        // throwing, because equals is called on the constant's type, not on the argument. Callers
        // must check for null.
        for (ColumnInputTypeEnum cite : ColumnInputTypeEnum.values()) {
            if (cite.getType().equals(type)) {
                return cite;
            }
        }
        return null;
    }

}

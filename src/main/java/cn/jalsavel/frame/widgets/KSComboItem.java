package cn.jalsavel.frame.widgets;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public class KSComboItem {

	private Rectangle actionBounds;
	private Rectangle arrowBounds;
	private Color background;
	private Rectangle bounds;
	private Color color;
	private Object data;
	private Rectangle deleteBounds;
	private String deleteImageKey;
	private int height;
	private Rectangle iconBounds;
	private int iconColumn;
	private int iconIndex;
	private String iconKey;
	private String iconPath;
	private int iconState;
	private Long id;
	private Image image;
	private Integer markValue;
	private int state;
	private Rectangle stateBounds;
	private String stateImageKey;
	private String text;
	private Object value;
	private boolean visible;
	private boolean enabled;

	public Rectangle getActionBounds() {
		return actionBounds;
	}

	public void setActionBounds(Rectangle actionBounds) {
		this.actionBounds = actionBounds;
	}

	public Rectangle getArrowBounds() {
		return arrowBounds;
	}

	public void setArrowBounds(Rectangle arrowBounds) {
		this.arrowBounds = arrowBounds;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Rectangle getDeleteBounds() {
		return deleteBounds;
	}

	public void setDeleteBounds(Rectangle deleteBounds) {
		this.deleteBounds = deleteBounds;
	}

	public String getDeleteImageKey() {
		return deleteImageKey;
	}

	public void setDeleteImageKey(String deleteImageKey) {
		this.deleteImageKey = deleteImageKey;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public Rectangle getIconBounds() {
		return iconBounds;
	}

	public void setIconBounds(Rectangle iconBounds) {
		this.iconBounds = iconBounds;
	}

	public int getIconColumn() {
		return iconColumn;
	}

	public void setIconColumn(int iconColumn) {
		this.iconColumn = iconColumn;
	}

	public int getIconIndex() {
		return iconIndex;
	}

	public void setIconIndex(int iconIndex) {
		this.iconIndex = iconIndex;
	}

	public String getIconKey() {
		return iconKey;
	}

	public void setIconKey(String iconKey) {
		this.iconKey = iconKey;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public int getIconState() {
		return iconState;
	}

	public void setIconState(int iconState) {
		this.iconState = iconState;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public Integer getMarkValue() {
		return markValue;
	}

	public void setMarkValue(Integer markValue) {
		this.markValue = markValue;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public Rectangle getStateBounds() {
		return stateBounds;
	}

	public void setStateBounds(Rectangle stateBounds) {
		this.stateBounds = stateBounds;
	}

	public String getStateImageKey() {
		return stateImageKey;
	}

	public void setStateImageKey(String stateImageKey) {
		this.stateImageKey = stateImageKey;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}

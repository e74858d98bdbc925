package cn.jalsavel.frame.widgets;

import cn.jalsavel.frame.ResourceInterface;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Sash;

/**
 * 可以固定面板大小的SashForm。
 * 固定大小（setFixedSizes）中大于0的项为该面板的像素大小，-1表示随窗口变化；
 * 比例（setWeights）中的-1按1计算，只在随窗口变化的面板之间分配剩余空间；
 * 调整标志（setResizeFlags）中为-1的面板在窗口改变大小时保持原来的像素大小。
 * 拖动分隔条后，固定面板保持拖动后的大小。
 */
public class CSashForm extends SashForm implements ResourceInterface {

	private int[] fixedSizes;
	private int[] sizeWeights;
	private int[] resizeFlags;
	/** 上次分配时面板可用的总大小 */
	private int lastTotal = -1;

	public CSashForm(Composite parent, int style) {
		super(parent, style);
		addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				applySizes(true);
			}
		});
	}

	/**
	 * 设置各面板的固定大小，-1表示随窗口变化
	 */
	public void setFixedSizes(int[] sizes) {
		this.fixedSizes = sizes == null ? null : sizes.clone();
		applySizes(false);
	}

	public int[] getFixedSizes() {
		return fixedSizes;
	}

	public void setDefaultWeights(int[] sizes) {
		setFixedSizes(sizes);
	}

	/**
	 * 设置随窗口变化的面板之间的比例
	 */
	@Override
	public void setWeights(int[] weights) {
		this.sizeWeights = weights == null ? null : weights.clone();
		applySizes(false);
	}

	/**
	 * 设置窗口改变大小时各面板是否跟着变化，-1为保持大小
	 */
	public void setResizeFlags(int[] flags) {
		this.resizeFlags = flags == null ? null : flags.clone();
	}

	public void setSizeFlags(int[] flags) {
		setResizeFlags(flags);
	}

	/**
	 * 指定的面板在窗口改变大小时保持大小
	 */
	public void setResizeMode(int fixedIndex) {
		int count = getPanels().size();
		if (resizeFlags == null || resizeFlags.length < count) {
			resizeFlags = new int[Math.max(count, fixedIndex + 1)];
			for (int i = 0; i < resizeFlags.length; i++) {
				resizeFlags[i] = 1;
			}
		}
		if (fixedIndex >= 0 && fixedIndex < resizeFlags.length) {
			resizeFlags[fixedIndex] = -1;
		}
	}

	private List<Control> getPanels() {
		List<Control> panels = new ArrayList<Control>();
		for (Control control : getChildren()) {
			if (!(control instanceof Sash)) {
				panels.add(control);
			}
		}
		return panels;
	}

	private boolean isFixed(int index) {
		return (fixedSizes != null && index < fixedSizes.length && fixedSizes[index] > 0)
				|| (resizeFlags != null && index < resizeFlags.length && resizeFlags[index] == -1);
	}

	/**
	 * 按固定大小和比例计算各面板的大小
	 * @param resized 是否因窗口改变大小而重新计算（此时固定面板保持改变前的像素大小）
	 */
	private void applySizes(boolean resized) {
		if (isDisposed()) {
			return;
		}
		List<Control> panels = getPanels();
		int count = panels.size();
		if (count == 0 || (fixedSizes == null && sizeWeights == null && resizeFlags == null)) {
			return;
		}
		Rectangle area = getClientArea();
		int total = ((getOrientation() & SWT.VERTICAL) != 0 ? area.height : area.width) - getSashWidth() * (count - 1);
		if (total <= 0) {
			return;
		}
		if (resized && lastTotal > 0) {
			// 固定面板保持改变前（包括拖动分隔条后）的像素大小
			int[] current = getWeights();
			long sum = 0;
			for (int w : current) {
				sum += w;
			}
			if (sum > 0 && current.length == count) {
				if (fixedSizes == null || fixedSizes.length < count) {
					int[] sizes = new int[count];
					for (int i = 0; i < count; i++) {
						sizes[i] = fixedSizes != null && i < fixedSizes.length ? fixedSizes[i] : -1;
					}
					fixedSizes = sizes;
				}
				for (int i = 0; i < count; i++) {
					if (isFixed(i)) {
						fixedSizes[i] = (int) (current[i] * (long) lastTotal / sum);
					}
				}
			}
		}
		int[] pixels = new int[count];
		int fixedSum = 0;
		int weightSum = 0;
		for (int i = 0; i < count; i++) {
			if (fixedSizes != null && i < fixedSizes.length && fixedSizes[i] > 0) {
				pixels[i] = fixedSizes[i];
				fixedSum += pixels[i];
			} else {
				weightSum += getWeight(i);
			}
		}
		int rest = Math.max(total - fixedSum, 1);
		for (int i = 0; i < count; i++) {
			if (!(fixedSizes != null && i < fixedSizes.length && fixedSizes[i] > 0)) {
				pixels[i] = Math.max(weightSum == 0 ? 1 : rest * getWeight(i) / weightSum, 1);
			}
		}
		super.setWeights(pixels);
		lastTotal = total;
	}

	private int getWeight(int index) {
		if (sizeWeights != null && index < sizeWeights.length && sizeWeights[index] > 0) {
			return sizeWeights[index];
		}
		return 1;
	}

}

package cn.jalsavel.cs.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * 二维码图片的生成
 */
public class TwoDimensionCode {

	/** 二维码的版本（1-40），决定图片大小：67 + 12 * (size - 1) 像素 */
	private static int size = 7;

	public static void setSize(int size) {
		TwoDimensionCode.size = size;
	}

	/**
	 * 生成二维码图片
	 * @param content 二维码内容
	 * @param imgPath 图片保存路径
	 * @param imgType 图片格式（png、jpg…）
	 * @param logoPath 中间的 logo 图片，null 为没有 logo
	 */
	public void encoderQRCode(String content, String imgPath, String imgType, String logoPath) {
		try {
			int imgSize = 67 + 12 * (size - 1);
			BitMatrix matrix = encode(content, imgSize);
			BufferedImage image = new BufferedImage(imgSize, imgSize, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < imgSize; x++) {
				for (int y = 0; y < imgSize; y++) {
					image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
				}
			}
			if (logoPath != null && new File(logoPath).exists()) {
				// logo 占二维码的 1/5，居中
				Image logo = ImageIO.read(new File(logoPath));
				int logoSize = imgSize / 5;
				int pos = (imgSize - logoSize) / 2;
				Graphics2D g = image.createGraphics();
				g.drawImage(logo, pos, pos, logoSize, logoSize, null);
				g.dispose();
			}
			File file = FileUtil.createFile(imgPath);
			ImageIO.write(image, imgType, file);
		} catch (Exception e) {
			PrintInfoUtil.print("生成二维码 " + imgPath, e);
		}
	}

	private BitMatrix encode(String content, int imgSize) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
		hints.put(EncodeHintType.MARGIN, 1);
		hints.put(EncodeHintType.QR_VERSION, size);
		try {
			return new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, imgSize, imgSize, hints);
		} catch (WriterException e) {
			// 内容放不进该版本时由编码器选版本
			hints.remove(EncodeHintType.QR_VERSION);
			return new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, imgSize, imgSize, hints);
		}
	}
}

/*
 * Writes the wishlist to a new PDF: the logo from a drawable, a products heading with each wished
 * product's title, designer and image, then a finishings heading with each wished finishing's
 * caption, group path and image. The file name carries the current date and time, and addImage
 * takes each picture from its downloaded copy or downloads it on the spot.
 */
package net.talvirix.poliform.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import net.talvirix.poliform.R;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Finishing;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.dal.Product;

/**
 * Builds the wishlist's PDF with iText: the logo, then the wished products and finishings with
 * their titles and images. It is written under files/pdf, where the FileProvider shares it.
 */
public class PdfManager {

	private static final Font TITLE_FONT = new Font(Font.FontFamily.HELVETICA, 16, Font.BOLD);
	private static final Font SECTION_FONT = new Font(Font.FontFamily.HELVETICA, 20, Font.BOLD);
	private static final Font TEXT_FONT = new Font(Font.FontFamily.HELVETICA, 11);

	private Context mContext;

	public PdfManager(Context context) {
		mContext = context;
	}

	/**
	 * Returns the path of the new PDF and keeps it in DataDeposit.lastPDFFilePath.
	 */
	public String createPdfDocument() throws IOException, DocumentException {
		Utils.getInstance().checkDirectoryExistanceAndCreate(mContext, "pdf");
		String path = Utils.getInstance().getDataDir(mContext) + File.separator + "pdf" + File.separator
				+ "wishlist_" + Utils.getInstance().generateDateTimeString() + ".pdf";
		Document document = new Document();
		// The stream is closed in finally even if adding content throws; document.close() runs
		// only when every item was added.
		FileOutputStream out = new FileOutputStream(path);
		try {
			PdfWriter.getInstance(document, out);
			document.open();
			com.itextpdf.text.Image logo = resourceImage(R.drawable.pdf_logo);
			logo.setAlignment(Element.ALIGN_CENTER);
			document.add(logo);

			document.add(new Paragraph(mContext.getString(R.string.products), SECTION_FONT));
			// Each wished product is fetched again by id; its picture is imageUrl, or thumbUrl
			// when imageUrl is "", and addImage skips it when both are empty.
			for (String productId : DAL.getInstance().getWishList(DAL.WISHLIST_TYPE_PRODUCT)) {
				Product product = DAL.getInstance().getProduct(productId);
				document.add(new Paragraph(product.getTitle(), TITLE_FONT));
				if (product.getDesigner().length() > 0)
					document.add(new Paragraph(product.getDesigner(), TEXT_FONT));
				addImage(document, product.getImageUrl().length() > 0 ? product.getImageUrl() : product.getThumbUrl());
			}

			document.add(new Paragraph(mContext.getString(R.string.finishings), SECTION_FONT));
			for (String code : DAL.getInstance().getWishList(DAL.WISHLIST_TYPE_FINISHING)) {
				// "finishingId|imageUrl", named as the wishlist's finishings list names it: the wished
				// variant's caption, then the group and the finishing's title where it differs
				String[] parts = code.split(Pattern.quote("|"), 2);
				// The split limit of 2 keeps any later "|" inside parts[1], so the image address
				// stays whole.
				Finishing finishing = DAL.getInstance().getFinishing(parts[0]);
				String caption = DAL.getInstance().getImage(parts[1]).getCaption();
				String subTitle = Utils.getInstance().getFinishingGroupOrParentName(finishing.getFinishingGroupIdentifier());
				// Compared ignoring case: caption "Oak" with finishing title "oak" gives just the
				// group name; with title "Natural" it gives group > Natural.
				if (!finishing.getTitle().equalsIgnoreCase(caption))
					subTitle += " > " + finishing.getTitle();
				document.add(new Paragraph(Utils.getInstance().capitalize(caption), TITLE_FONT));
				document.add(new Paragraph(Utils.getInstance().capitalize(subTitle), TEXT_FONT));
				addImage(document, parts[1]);
			}
			document.close();
		} finally {
			out.close();
		}
		// Set only after the file is closed, so a failure above leaves the previous path in place.
		DataDeposit.lastPDFFilePath = path;
		return path;
	}

	/**
	 * The image of the url: the copy on disk, else downloaded now. One that cannot be had is left
	 * out.
	 */
	private void addImage(Document document, String url) throws DocumentException {
		if (url.length() == 0)
			return;
		try {
			Image image = DAL.getInstance().getImage(url);
			// The disk copy is used only if the record says downloaded and the file still exists;
			// otherwise the url is downloaded into the images folder.
			String file = (image != null && image.isDownloaded()) ? image.getFile() : "";
			if (file.length() == 0 || !new File(file).exists())
				file = Utils.getInstance().downloadFile(mContext, url, "images");
			com.itextpdf.text.Image pdfImage = com.itextpdf.text.Image.getInstance(file);
			// Keeps the aspect ratio: a 1200 by 800 picture comes out 300 by 200.
			pdfImage.scaleToFit(300, 300);
			document.add(pdfImage);
		} catch (IOException e) {
			// A failed load or download is traced and the image is skipped, so the rest of the PDF
			// is still written.
			Utils.getInstance().Trace("Immagine non disponibile: " + url);
		}
	}

	private com.itextpdf.text.Image resourceImage(int resId) throws IOException, DocumentException {
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG ignores the quality value; the bytes let iText read a picture that exists only as an
		// Android Bitmap.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		return com.itextpdf.text.Image.getInstance(png.toByteArray());
	}
}

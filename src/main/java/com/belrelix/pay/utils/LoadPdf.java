/*
 * Renders single PDF pages to bitmaps through the vudroid codec. setDataSource expands file paths
 * into one PdfModel per page. loadPdf renders one model and keeps the last opened document, so
 * consecutive pages of one file reuse it, and recycle releases that document.
 */
package com.belrelix.pay.utils;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.belrelix.pay.home.model.PdfModel;

import java.util.ArrayList;

import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfDocument;
import org.vudroid.pdfdroid.codec.PdfPage;

public class LoadPdf {
	private String path = "";
	private int width = 800;
	private int height = 1280;
	private PdfContext pdfContext;
	private PdfDocument pdfDocument;
	private ArrayList<PdfModel> pdfModels;
	
	public Bitmap loadPdf(PdfModel pdfModel) {
		if (pdfContext == null) {
			pdfContext = new PdfContext();
		}

		// The cached document is recycled and replaced only when the source path changes. path
		// starts empty, so the first call with a non-empty source opens one.
		if (!this.path.equals(pdfModel.getSrc())) {
			if (pdfDocument != null) {
				pdfDocument.recycle();
			}
			this.path = pdfModel.getSrc();
			pdfDocument = (PdfDocument) pdfContext.openDocument(this.path);
		}
		// PdfModel pages are 1-based and the codec's index is 0-based, so page 1 maps to index 0.
		PdfPage vuPage = (PdfPage) pdfDocument.getPage(pdfModel.getPage()-1);
		RectF rf = new RectF();
		rf.right = 1;
		rf.bottom = 1;
		Bitmap mBitmap = vuPage.renderBitmap(width, height, rf);
		return mBitmap;
	}
	
	public void setWidthAndHeight(int width,int height){
		this.width = width;
		this.height = height;
	}
	
	public void setDataSource(ArrayList<String> pathArray){
		if(pdfModels == null){
			pdfModels = new ArrayList<PdfModel>();
		}
		String src = "";
		for(String path : pathArray){
			// Only consecutive duplicates are skipped: ["a","a","b"] lists a's pages once, but
			// ["a","b","a"] lists them twice.
			if(!src.equals(path)){
				src = path;
				if (pdfContext == null) {
					pdfContext = new PdfContext();
				}
				PdfDocument countDocument = (PdfDocument) pdfContext.openDocument(path);
				int pageNumber = countDocument.getPageCount();
				countDocument.recycle();
				for(int i=1;i<=pageNumber;i++){
					PdfModel pdfModel = new PdfModel();
					pdfModel.setSrc(src);
					pdfModel.setPage(i);
					pdfModels.add(pdfModel);
				}
			}
		}
	}
	
	public ArrayList<PdfModel> getPdfModels(){
		return pdfModels;
	}
	
	public void recycle(){
		if (pdfDocument != null) {
			pdfDocument.recycle();
		}
	}
}

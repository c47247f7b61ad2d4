/*
 * Holds the result of reading an ID card by OCR. The one ocr_result object carries the card side
 * and the fields read from it: name, ID number and validity period.
 */
package com.belrelix.pay.business.model;

/**
 * 身份证OCR识别结果
 */
public class OcrIdCardModel {
    private OcrResult ocr_result;

    public OcrResult getOcr_result() {
        return ocr_result;
    }

    public static class OcrResult {
        /**
         * Says which face of the card was read. Fields belonging to the other face may be empty.
         */
        private String side;
        private String name;
        private String id_card_number;
        private String valid_date;

        public String getSide() {
            return side;
        }

        public String getName() {
            return name;
        }

        public String getId_card_number() {
            return id_card_number;
        }

        public String getValid_date() {
            return valid_date;
        }
    }
}

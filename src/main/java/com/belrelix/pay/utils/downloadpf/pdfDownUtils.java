/*
 * Decides which contract PDFs are missing on disk. The list check marks each ContractModel with
 * whether its own local path exists, and collects the urls of those that do not. The single check
 * instead looks for contractNo plus .pdf under CONTRACT_DOWN_PATH.
 */
package com.belrelix.pay.utils.downloadpf;

import android.content.Context;
import android.os.Environment;

import com.belrelix.pay.home.model.ContractModel;

import java.io.File;
import java.util.ArrayList;

/**
 * Where the e-contract PDFs are kept ("hfq_contract_pay" on external storage, each under the last
 * segment of its url) and which of them still have to be downloaded.
 */
public class pdfDownUtils {

    public static final String CONTRACT_DOWN_PATH = Environment.getExternalStorageDirectory().toString()
            + File.separator + "hfq_contract_pay" + File.separator;

    /**
     * The urls of the contracts whose file is not on disk yet (empty when all are there).
     */
    public static ArrayList<String> isLocalHavePdfFiles(ArrayList<ContractModel> contracts) {
        ArrayList<String> urls = new ArrayList<>();
        for (ContractModel model : contracts) {
            // A null local path counts as missing, so that contract is flagged false and its url
            // is returned; the models are changed in place.
            boolean have = model.getLocalPath() != null && new File(model.getLocalPath()).exists();
            model.setLocalHave(have);
            if (!have) {
                urls.add(model.getEleContract_url());
            }
        }
        return urls;
    }

    /**
     * True when the contract's PDF (contractNo.pdf) must still be fetched; makes the folder for it.
     */
    public static boolean isLocalHavePdfFile(String contractNo, Context context) {
        new File(CONTRACT_DOWN_PATH).mkdirs();
        return !new File(CONTRACT_DOWN_PATH + contractNo + ".pdf").exists();
    }
}

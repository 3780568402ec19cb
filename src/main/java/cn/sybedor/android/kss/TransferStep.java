/*
 * Lists the stages of a download and of an upload, each constant holding a label string. The label
 * is exposed only through toString, while name() still returns the constant's own name.
 */
package cn.sybedor.android.kss;

public enum TransferStep
{
    //Download Value
	DOWNLOAD_REQUEST_BIZ_HTTP("download_request_biz_http"),
    DOWNLOAD_PREPARE("download_prepare"),
    DOWNLOAD_PREPARE_DECODE_KEY("download_prepare_decode_key"),
    DOWNLOAD_REQUEST_XMS_HTTP("download_request_XMS_http"),
    DOWNLOAD_GET_CONTENT("download_get_content"),
    DOWNLOAD_READ_STREAM("download_read_stream"),
    DOWNLOAD_WRITE_FILE("download_write_file"),
    DOWNLOAD_VERIFY_FILE("download_verify_file"),
    //Upload Value
    UPLOAD_REQUEST_BIZ_HTTP("upload_request_biz_http"),
    UPLOAD_GET_FILE_INFO("upload_get_file_info"),
    UPLOAD_PREPARE("upload_prepare"),
    UPLOAD_PREPARE_ENCODE_KEY("upload_prepare_encode_key"),
    UPLOAD_PREPARE_STREAM("upload_prepare_stream"),
    UPLOAD_REQUEST_XMS_HTTP("upload_request_XMS_http"),
    UPLOAD_REQUEST_COMMIT("upload_request_commit");
    
    private String label;
    
    private TransferStep(String l) {
        label = l;
    }
    
    @Override
    public String toString() {
        // Wraps the label, so UPLOAD_PREPARE prints as TransferStep{label='upload_prepare'}.
        return "TransferStep{label=\'" + label + "\'}";
    }
}

/*
 * Checked exception that carries a message about a MIME handling error.
 */
package com.torbelio.wifi.fileupload.util.mime;

final class MimeException extends Exception {

    private static final long serialVersionUID = 5355281266579392077L;

    public MimeException(String message) {
        super(message);
    }

}

/*
 * Lets the user pick a recorded audit-trail HTML file from the audit folder through a native file
 * dialog. It then asks the shell to open that file as a file URL in the AUDIT_TRAIL_WIN window.
 */
package com.bratator.kb;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

public class AuditTrailController implements IAuditTrailController {
    private static final String DLG_TITLE = "Select Audit Trail for review";
    
    public AuditTrailController(IETMShell shell, String home) throws KBException {
        shell_ = shell;
        // home is joined to the folder name by plain string concatenation, so home must end with a
        // separator for the folder to be created inside it.
        folder_ = new File(home + AuditTrailRecorder.AT_FOLDER);
        if (!folder_.exists()) {
            folder_.mkdirs();
        }
    }
    
    public void showAuditTrail() throws Exception {
        // A throwaway parent Frame hosts the modal dialog and is disposed in finally, even when
        // the dialog throws.
        Frame parent = new Frame();
        try{
            FileDialog dialog = new FileDialog(parent, DLG_TITLE);
            dialog.setFile("*.ietm-audit.html");
            dialog.setDirectory(folder_.getCanonicalPath());
            dialog.setVisible(true);
            // getFile returns null when the user cancels, and in that case nothing is opened.
            if(dialog.getFile() != null) {
                String url = "file:///" + dialog.getDirectory().replace('\\', '/') + dialog.getFile();
                shell_.openWindow(url, "AUDIT_TRAIL_WIN");
            }
        }finally{
            parent.dispose();
        }
    }
    
    private IETMShell shell_;
    private File folder_;
}

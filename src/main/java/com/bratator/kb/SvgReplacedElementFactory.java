/*
 * Renders applet elements whose "src" param ends in ".svg" as images when producing PDF output.
 * The code first looks for a PNG at the src path with ".png" appended, loaded through the user
 * agent. If none loads, Batik transcodes the SVG to that path and the image is loaded again. Every
 * other element, and any applet without an SVG src, goes to the inherited iText factory.
 */
package com.bratator.kb;

import com.bratator.util.Strings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xhtmlrenderer.extend.FSImage;
import org.xhtmlrenderer.extend.ReplacedElement;
import org.xhtmlrenderer.extend.UserAgentCallback;
import org.xhtmlrenderer.layout.LayoutContext;
import org.xhtmlrenderer.pdf.ITextImageElement;
import org.xhtmlrenderer.pdf.ITextOutputDevice;
import org.xhtmlrenderer.pdf.ITextReplacedElementFactory;
import org.xhtmlrenderer.render.BlockBox;

public class SvgReplacedElementFactory extends ITextReplacedElementFactory {

    private static final String PNG = ".png";
    private static final String SVG = ".svg";

    public SvgReplacedElementFactory(ITextOutputDevice outputDevice) {
        super(outputDevice);
    }


    public ReplacedElement createReplacedElement(LayoutContext context, BlockBox box, UserAgentCallback uac, int cssWidth, int cssHeight) {

        Element e = box.getElement();
        if (e == null) {
            return null;
        }

        String nodeName = e.getNodeName();

        if (nodeName.equals("applet")) {

            String src = getSrc(e);
            if (Strings.isEmpty(src))
                return null;

            int length = src.length();
            // The suffix check ignores case and needs at least one character before ".svg".
            if (length > 4 && SVG.equalsIgnoreCase(src.substring(length - 4, length))) {

                // For example, "diagram.svg" maps to "diagram.svg.png", so a PNG already at that
                // path is reused without transcoding.
                String path =  src + PNG;

                FSImage fsImage = uac.getImageResource(path).getImage();

                if (fsImage == null) {
                    try {

                        // A CSS size of -1 means unspecified: width falls back to the box content
                        // width, and height stays -1 so no height limit is set. Sizes are divided
                        // by dots per pixel, so a width of 400 at 20 dots per pixel gives 20.
                        int width  = ((cssWidth  == -1) ? box.getContentWidth()  : cssWidth)  / context.getDotsPerPixel();
                        int height =  (cssHeight == -1) ? -1                     : cssHeight / context.getDotsPerPixel();

                        convertToPng(
                                 src
                                ,path
                                ,width
                                ,height
                                );

                        fsImage = uac.getImageResource(path).getImage();

                    } catch (Exception exc) {
                        // Any transcoding or loading failure is printed, and the element gets no
                        // replaced content at all rather than the inherited fallback.
                        exc.printStackTrace();
                        return null;
                    }
                }

                if (fsImage != null) {
                    return new ITextImageElement(fsImage);
                }
            }
        }

        return super.createReplacedElement(context, box, uac, cssWidth, cssHeight);
    }


    /**
     * Hints are added only for positive sizes, so the SVG keeps its own size along any dimension
     * with no limit. outPath must be an absolute file URI, which new File(URI) requires. The
     * stream is closed in finally even when transcoding fails.
     */
    private static void convertToPng(String inPath, String outPath, int maxWidth, int maxHeight) throws Exception {

        PNGTranscoder pngTranscoder = new PNGTranscoder();
        if (maxWidth > 0) {
            pngTranscoder.addTranscodingHint(PNGTranscoder.KEY_MAX_WIDTH, (float) maxWidth);
        }

        if (maxHeight > 0) {
            pngTranscoder.addTranscodingHint(PNGTranscoder.KEY_MAX_HEIGHT, (float) maxHeight);

        }

        OutputStream os = null;
        try {
            TranscoderInput input = new TranscoderInput(inPath);
            os = new FileOutputStream(new File(new URI(outPath)));
            TranscoderOutput output = new TranscoderOutput(os);
            pngTranscoder.transcode(input, output);
        } finally {
            if(os != null) {
                os.close();
            }
        }
    }


    private String getSrc(Element element) {

        // getElementsByTagName also searches nested descendants. The first param whose name equals
        // "src", ignoring case, supplies the value, and null is returned when there is none.
        NodeList nodeList = element.getElementsByTagName("param");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element item = (Element) nodeList.item(i);
            String name = item.getAttribute("name");
            if ("src".equalsIgnoreCase(name)) {
                return item.getAttribute("value");
            }
        }
        return null;
    }
}

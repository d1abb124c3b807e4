/* Stand-in for the absent in-house framework (jes.pub.ext.spring): the "nojsp" family of views, a plain HTML page that loads
 * ExtJS 4.2.1 (and, for nojspHighcarts, Highcharts 4) from their webjars, then runs the model's "before_content" and "content" scripts
 * (or shows them, where they are markup or a message). */
package jes.pub.ext.spring;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.view.AbstractView;
import org.springframework.web.util.HtmlUtils;

public class ContentPageView extends AbstractView {

    private boolean charts;

    private boolean download;

    public ContentPageView() {
        setContentType("text/html;charset=UTF-8");
    }

    /** nojspHighcarts: Highcharts 4 with its standalone adapter (no jQuery). */
    public void setCharts(boolean charts) {
        this.charts = charts;
    }

    /** nojspDownload: a hidden iframe, "downloadFrame", that a template points at a download URL. */
    public void setDownload(boolean download) {
        this.download = download;
    }

    @Override
    protected void renderMergedOutputModel(Map<String, Object> model, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        response.setContentType(getContentType());
        String ctx = request.getContextPath();
        PrintWriter out = response.getWriter();
        out.println("<!DOCTYPE html>");
        out.println("<html><head><meta charset=\"UTF-8\"><title>" + getBeanName() + "</title>");
        out.println("<link rel=\"stylesheet\" href=\"" + ctx + "/webjars/extjs/4.2.1.883/resources/ext-theme-classic/ext-theme-classic-all.css\">");
        out.println("<script src=\"" + ctx + "/webjars/extjs/4.2.1.883/ext-all.js\"></script>");
        if (charts) {
            out.println("<script src=\"" + ctx + "/webjars/highcharts/4.0.4/adapters/standalone-framework.js\"></script>");
            out.println("<script src=\"" + ctx + "/webjars/highcharts/4.0.4/highcharts.js\"></script>");
        }
        out.println("<script>var ctx = '" + ctx + "';</script>");
        out.println("</head><body>");
        if (download) {
            out.println("<iframe name=\"downloadFrame\" id=\"downloadFrame\" style=\"display:none\"></iframe>");
        }
        Object before = model.get("before_content");
        if (before != null) {
            out.println(part(before));
        }
        Object content = model.get("content");
        out.println(part(content == null ? "" : content));
        out.println("</body></html>");
        out.flush();
    }

    /**
     * Markup (reportFill.ajax's cells and hidden inputs) as it is, a message (text with none of a script's
     * punctuation, e.g. 报表口径不存在！) as text, anything else as a script.
     */
    private static String part(Object content) {
        String text = String.valueOf(content);
        if (text.trim().startsWith("<")) {
            return text;
        }
        return text.matches("[^;(){}=]+") ? HtmlUtils.htmlEscape(text) : "<script>" + scriptText(text) + "</script>";
    }

    /** Keeps the text from closing its script element early. */
    private static String scriptText(Object content) {
        String text = String.valueOf(content);
        return text.replace("</script", "<\\/script");
    }
}

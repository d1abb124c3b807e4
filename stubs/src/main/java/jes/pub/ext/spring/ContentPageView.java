/* Stand-in for the absent in-house framework (jes.pub.ext.spring): the "nojsp" family of views, a plain HTML page that runs the model's "content" script. */
package jes.pub.ext.spring;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.view.AbstractView;

public class ContentPageView extends AbstractView {

    public ContentPageView() {
        setContentType("text/html;charset=UTF-8");
    }

    @Override
    protected void renderMergedOutputModel(Map<String, Object> model, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        response.setContentType(getContentType());
        String ctx = request.getContextPath();
        PrintWriter out = response.getWriter();
        out.println("<!DOCTYPE html>");
        out.println("<html><head><meta charset=\"UTF-8\"><title>" + getBeanName() + "</title>");
        out.println("<script>var ctx = '" + ctx + "';</script>");
        out.println("</head><body>");
        Object before = model.get("before_content");
        if (before != null) {
            out.println("<script>" + scriptText(before) + "</script>");
        }
        Object content = model.get("content");
        out.println("<script>" + (content == null ? "" : scriptText(content)) + "</script>");
        out.println("</body></html>");
        out.flush();
    }

    /** Keeps the text from closing its script element early. */
    private static String scriptText(Object content) {
        String text = String.valueOf(content);
        return text.replace("</script", "<\\/script");
    }
}

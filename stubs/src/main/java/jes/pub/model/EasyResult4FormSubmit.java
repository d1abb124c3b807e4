/* Stand-in for the absent in-house framework (jes.pub.model): the {success, msg, result} reply of an ExtJS form submit. */
package jes.pub.model;

import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class EasyResult4FormSubmit {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** A reply is a success unless it is said otherwise: callers return a bare new EasyResult4FormSubmit() when all went well. */
    private boolean success = true;
    private String msg;
    private Map<String, ?> result;

    public EasyResult4FormSubmit() {
    }

    public EasyResult4FormSubmit(boolean success) {
        this.success = success;
    }

    public EasyResult4FormSubmit(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Map<String, ?> getResult() {
        return result;
    }

    public void setResult(Map<String, ?> result) {
        this.result = result;
    }

    /** This object as JSON, e.g. {"success":true,"msg":"...","result":null}. */
    public String toJson() {
        try {
            return MAPPER.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }
}

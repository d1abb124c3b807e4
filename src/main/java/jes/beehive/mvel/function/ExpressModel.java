/*
 * Copies the five attributes of a @JesFunction annotation into a mutable bean for the formula
 * editor's list. After construction the bean holds the copied values and no longer refers to the
 * annotation.
 */
package jes.beehive.mvel.function;

import jes.pub.annotation.JesFunction;

/**
 * Descriptor of one @JesFunction method, as listed to the formula editor.
 */
public class ExpressModel {

    private String type;
    private String name;
    private String[] usingTypes;
    private String description;
    private String usage;

    /**
     * Leaves every field null, for code that builds the bean through its setters.
     */
    public ExpressModel() {
    }

    public ExpressModel(JesFunction function) {
        this.type = function.type();
        this.name = function.name();
        // getUsingTypes returns this stored array itself, so a caller that modifies it also
        // changes this descriptor.
        this.usingTypes = function.usingTypes();
        this.description = function.description();
        this.usage = function.usage();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getUsingTypes() {
        return usingTypes;
    }

    public void setUsingTypes(String[] usingTypes) {
        this.usingTypes = usingTypes;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }
}

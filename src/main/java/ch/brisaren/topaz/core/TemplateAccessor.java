package ch.brisaren.topaz.core;

/**
 * Given by the library's caller through TopazSystem.setTemplateAccessor: tells where the template of a template id
 * lies.
 */
public interface TemplateAccessor {

    /**
     * @param templateId the id resolved from the doc-selection rules, or the id of an include directive
     * @return the URL of the template document (e.g. file:///...), or null if there is none for this id
     */
    String getTemplate(String templateId);
}

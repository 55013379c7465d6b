// Stand-in for an outside MyBatis Generator plugin library that no registry serves (see the class comment).
package com.triman.mybatis.generator.plugin;

import java.util.List;

import org.mybatis.generator.api.IntrospectedTable;
import org.mybatis.generator.api.PluginAdapter;
import org.mybatis.generator.api.dom.java.Field;
import org.mybatis.generator.api.dom.java.FullyQualifiedJavaType;
import org.mybatis.generator.api.dom.java.JavaVisibility;
import org.mybatis.generator.api.dom.java.Method;
import org.mybatis.generator.api.dom.java.Parameter;
import org.mybatis.generator.api.dom.java.TopLevelClass;
import org.mybatis.generator.api.dom.xml.TextElement;
import org.mybatis.generator.api.dom.xml.XmlElement;

/**
 * Stand-in for the paging plugin of an outside MyBatis Generator plugin library that no registry serves:
 * gives each Example a {@link Page} property and each select-by-example statement its LIMIT.
 */
public class PagePlugin extends PluginAdapter {

    private static final FullyQualifiedJavaType PAGE = new FullyQualifiedJavaType(Page.class.getName());

    @Override
    public boolean validate(List<String> warnings) {
        return true;
    }

    @Override
    public boolean modelExampleClassGenerated(TopLevelClass topLevelClass, IntrospectedTable introspectedTable) {
        topLevelClass.addImportedType(PAGE);
        Field field = new Field("page", PAGE);
        field.setVisibility(JavaVisibility.PROTECTED);
        topLevelClass.addField(field);

        Method setter = new Method("setPage");
        setter.setVisibility(JavaVisibility.PUBLIC);
        setter.addParameter(new Parameter(PAGE, "page"));
        setter.addBodyLine("this.page = page;");
        topLevelClass.addMethod(setter);

        Method getter = new Method("getPage");
        getter.setVisibility(JavaVisibility.PUBLIC);
        getter.setReturnType(PAGE);
        getter.addBodyLine("return page;");
        topLevelClass.addMethod(getter);
        return true;
    }

    @Override
    public boolean sqlMapSelectByExampleWithoutBLOBsElementGenerated(XmlElement element, IntrospectedTable introspectedTable) {
        return addLimit(element);
    }

    @Override
    public boolean sqlMapSelectByExampleWithBLOBsElementGenerated(XmlElement element, IntrospectedTable introspectedTable) {
        return addLimit(element);
    }

    private boolean addLimit(XmlElement element) {
        XmlElement ifPage = new XmlElement("if");
        ifPage.addAttribute(new org.mybatis.generator.api.dom.xml.Attribute("test", "page != null"));
        ifPage.addElement(new TextElement("limit #{page.offset}, #{page.limit}"));
        element.addElement(ifPage);
        return true;
    }
}

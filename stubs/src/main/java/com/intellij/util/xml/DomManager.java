// Stand-in for the host IDE's API: XML models of files, made over the file's JDOM document from the model's
// interfaces by their method names: "getX()" is the child <x> (made when missing), "List getXs()" the children <x>,
// "addX()" a new child <x>, and a GenericDomValue the text of the child. A changed value is saved to the file at
// once; new elements are indented as their siblings.
package com.intellij.util.xml;

import com.intellij.openapi.project.Project;
import com.intellij.psi.xml.XmlFile;
import org.jdom.Element;
import org.jdom.Parent;
import org.jdom.Text;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DomManager {
  private static final DomManager INSTANCE = new DomManager();

  public static DomManager getDomManager(Project project) {
    return INSTANCE;
  }

  public <T> DomFileElement<T> getFileElement(XmlFile file, Class<T> rootClass) {
    return new DomFileElement<>(element(rootClass, file.getDocument().getRootElement(), file));
  }

  private static <T> T element(Class<T> type, Element element, XmlFile file) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
      if (method.getDeclaringClass() == Object.class) {
        return method.getName().equals("equals") ? proxy == args[0] : method.invoke(element, args);
      }
      String name = Character.toLowerCase(method.getName().charAt(3)) + method.getName().substring(4);
      if (method.getName().startsWith("add")) {
        return element(method.getReturnType(), addChild(element, name), file);
      }
      if (method.getReturnType() == GenericDomValue.class) {
        return value(element, name, file);
      }
      if (method.getReturnType() == List.class) {
        Class<?> itemType = (Class<?>)((ParameterizedType)method.getGenericReturnType()).getActualTypeArguments()[0];
        List<Object> items = new ArrayList<>();
        for (Object child : element.getChildren(name.endsWith("ies") ? name.replaceAll("ies$", "y") : name.replaceAll("s$", ""), element.getNamespace())) {
          items.add(element(itemType, (Element)child, file));
        }
        return items;
      }
      Element child = element.getChild(name, element.getNamespace());
      return element(method.getReturnType(), child != null ? child : addChild(element, name), file);
    }));
  }

  private static GenericDomValue<String> value(Element parent, String name, XmlFile file) {
    return new GenericDomValue<String>() {
      public String getValue() {
        return parent.getChildTextTrim(name, parent.getNamespace());
      }

      public void setValue(String value) {
        Element child = parent.getChild(name, parent.getNamespace());
        (child != null ? child : addChild(parent, name)).setText(value);
        try {
          Files.writeString(file.getVirtualFile().toNioPath(), new XMLOutputter(Format.getRawFormat()).outputString(file.getDocument()),
                            StandardCharsets.UTF_8);
        }
        catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }

      public String getStringValue() {
        return getValue();
      }

      public void setStringValue(String value) {
        setValue(value);
      }
    };
  }

  /** A new last child, on a line of its own, indented one step more than the parent. */
  private static Element addChild(Element parent, String name) {
    String indent = indent(parent);
    Parent grandParent = parent.getParent();
    String step = grandParent instanceof Element && indent.length() > indent((Element)grandParent).length()
                  ? indent.substring(indent((Element)grandParent).length()) : "  ";
    Element child = new Element(name, parent.getNamespace());
    if (parent.getChildren().isEmpty()) {
      parent.removeContent();
      parent.addContent(new Text("\n" + indent + step)).addContent(child).addContent(new Text("\n" + indent));
    }
    else {
      int last = parent.getContentSize() - 1;
      int at = parent.getContent(last) instanceof Text ? last : last + 1;
      parent.addContent(at, child);
      parent.addContent(at, new Text("\n" + indent + step));
    }
    return child;
  }

  /** The white space the element's line starts with. */
  private static String indent(Element element) {
    Parent parent = element.getParent();
    int index = parent == null ? 0 : parent.indexOf(element);
    if (index > 0 && parent.getContent(index - 1) instanceof Text) {
      String text = ((Text)parent.getContent(index - 1)).getText();
      return text.substring(text.lastIndexOf('\n') + 1);
    }
    return "";
  }
}

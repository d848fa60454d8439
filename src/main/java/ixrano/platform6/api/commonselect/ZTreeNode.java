/*
 * Carries one node of a tree for a zTree view or a table tree: identity and label, a parent link,
 * display flags and styles, free-form attributes, and its children. Children nest through the list
 * from getChildren, which starts empty and has no setter, so a tree is built by adding to that
 * list. _parentId gives a flat parent link alongside the nesting.
 */
package ixrano.platform6.api.commonselect;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 树节点（zTree及表格树）.
 */
public class ZTreeNode
{
    private String id;
    private String text;
    /**
     * The underscore stays in the getter and setter names, so under JavaBeans naming the property
     * reads _parentId.
     */
    private String _parentId;
    private boolean open;
    /**
     * The getter is getIsParent rather than isParent, so under JavaBeans naming the property is
     * isParent, not parent.
     */
    private boolean isParent;
    private String iconSkin;
    private String fontCss;
    /**
     * Null until set; the node never creates this map itself.
     */
    private Map<String, Object> attributes;
    private String nodeType;
    private String state;
    /**
     * Created empty with each node and returned live by getChildren, so adding to the returned
     * list changes this node's children.
     */
    private List<ZTreeNode> children = new ArrayList<ZTreeNode>();

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String get_parentId()
    {
        return _parentId;
    }

    public void set_parentId(String _parentId)
    {
        this._parentId = _parentId;
    }

    public boolean isOpen()
    {
        return open;
    }

    public void setOpen(boolean open)
    {
        this.open = open;
    }

    public boolean getIsParent()
    {
        return isParent;
    }

    public void setIsParent(boolean isParent)
    {
        this.isParent = isParent;
    }

    public String getIconSkin()
    {
        return iconSkin;
    }

    public void setIconSkin(String iconSkin)
    {
        this.iconSkin = iconSkin;
    }

    public String getFontCss()
    {
        return fontCss;
    }

    public void setFontCss(String fontCss)
    {
        this.fontCss = fontCss;
    }

    public Map<String, Object> getAttributes()
    {
        return attributes;
    }

    public void setAttributes(Map<String, Object> attributes)
    {
        this.attributes = attributes;
    }

    public String getNodeType()
    {
        return nodeType;
    }

    public void setNodeType(String nodeType)
    {
        this.nodeType = nodeType;
    }

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public List<ZTreeNode> getChildren()
    {
        return children;
    }
}

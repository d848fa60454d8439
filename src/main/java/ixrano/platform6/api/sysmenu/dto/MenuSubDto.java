package ixrano.platform6.api.sysmenu.dto;

import java.util.List;

/**
 * A menu with its sub-tree, the unit of the menu XML export and import.
 */
public class MenuSubDto
{
    /** the menu */
    private MenuDto menuDto;
    /** its children, each with its own sub-tree */
    private List<MenuSubDto> subMenus;

    public MenuDto getMenuDto()
    {
        return menuDto;
    }

    public void setMenuDto(MenuDto menuDto)
    {
        this.menuDto = menuDto;
    }

    /**
     * Nesting follows the menu tree: a child's own children hang off its MenuSubDto, not off its
     * MenuDto.
     */
    public List<MenuSubDto> getSubMenus()
    {
        return subMenus;
    }

    public void setSubMenus(List<MenuSubDto> subMenus)
    {
        this.subMenus = subMenus;
    }
}
